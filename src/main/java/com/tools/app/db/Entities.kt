package com.tools.app.db

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.tools.app.common.FileUtils
import java.io.File
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Locale

/** The day of a record, the header that the record lists group by. */
private fun dayOf(time: Long): String = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(time)

/**
 * A translated document. Screens read it under two sets of names; the second set is served from
 * the stored columns.
 */
@Entity
class DocTranslation : Serializable {
    /** Null until the record is stored. */
    @PrimaryKey(autoGenerate = true)
    var id: Long? = null
    var title = ""
    var format = ""
    var srcLang = ""
    var dstLang = ""
    /** The picked document, a content Uri string. */
    var srcPath = ""
    /** Where the translated document is served. */
    var dstUrl = ""
    var size = 0L
    var createdAt = System.currentTimeMillis()

    val fileName get() = title
    val sourceLang get() = srcLang
    val targetLang get() = dstLang
    val sourcePath get() = srcPath
    val translationPath get() = dstUrl
    val downloadUrl get() = dstUrl
    val groupName get() = dateTag()

    fun dateTag() = dayOf(createdAt)

    /** Where the translated document is saved when it is downloaded. */
    fun downloadFilePath(): String = File(FileUtils.getDownloadDir(), title).path
}

/**
 * A text (or speech) translation. Screens read it under two sets of names; the second set is
 * served from the stored columns. Equality is identity, so a record can sit in a selection set
 * while its fields change.
 */
@Entity
class Translate : Serializable {
    @PrimaryKey(autoGenerate = true)
    var id = 0L
    var source = ""
    var target = ""
    var fromLang = ""
    var toLang = ""
    /** The spoken translation (an audio file or URL), when the service gave one. */
    var targetTTS: String? = null
    var createTime = System.currentTimeMillis()
    /** Ids of the phrase groups the record is a favourite in, comma separated; 0 is "mine". */
    var favoriteGroups = ""
    var shared = false

    val sourceText get() = source
    val targetText get() = target
    val sourceLang get() = fromLang
    val targetLang get() = toLang
    val createdAt get() = createTime

    fun isFavorite() = favoriteGroups.isNotEmpty()

    fun favoriteGroupIds() = favoriteGroups.split(",").filter { it.isNotEmpty() }.map { it.toLong() }

    /**
     * Adds the record to a group, or takes it out of one; without a group it goes to "mine", or
     * out of every group. Returns the ids of the groups that hold it now.
     */
    fun setFavorite(favorite: Boolean, groupId: Long?): List<Long> {
        val others = favoriteGroupIds() - (groupId ?: 0L)
        favoriteGroups = when {
            favorite -> others + (groupId ?: 0L)
            groupId == null -> emptyList()
            else -> others
        }.joinToString(",")
        return favoriteGroupIds()
    }

    fun markShared(shared: Boolean) {
        this.shared = shared
    }
}

/** A phrase of the phrase book: [word] in the target language with its [meaning]. */
class Translate7(var source: String = "", var translation: String = "", var fromLang: String = "", var toLang: String = "") {
    val word get() = translation
    val meaning get() = source
}

/** A folder of favourite translations. */
@Entity
class PhraseGroup : Serializable {
    /** Null until the group is stored. */
    @PrimaryKey(autoGenerate = true)
    var id: Long? = null
    var name: String? = null
    var sortOrder = 0
}

/**
 * A picture translation: the translated pictures, one path a line, and the recognized and translated
 * text of each, as JSON arrays in the same order.
 */
@Entity
class PicTranslation {
    @PrimaryKey(autoGenerate = true)
    var id = 0L
    var images = ""
    var sources = "[]"
    var targets = "[]"
    var createdAt = System.currentTimeMillis()

    fun cover() = images.lines().first()

    fun imageCount() = images.lines().size

    fun dateTag() = dayOf(createdAt)
}
