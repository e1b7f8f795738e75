/*
 * Declares the Room data access for the four record tables. Queries returning Flow emit again
 * whenever their table changes, while the List and single-row queries read once on the calling
 * thread. A few non-abstract helpers are built on the generated queries: aliases of the document
 * flow, deletion of downloaded files before the rows go, and storing a saved phrase group's new
 * row id.
 */
package com.tools.app.db

import android.content.Context
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow
import java.io.File

@Dao
abstract class DocTranslationDao {
    @Insert
    abstract fun insert(item: DocTranslation): Long

    @Delete
    abstract fun delete(item: DocTranslation)

    @Query("DELETE FROM DocTranslation WHERE id IN (:ids)")
    abstract fun deleteByIds(ids: List<Long>)

    /** Newest first, so records of one day come together. */
    @Query("SELECT * FROM DocTranslation ORDER BY createdAt DESC")
    abstract fun allFlow(): Flow<List<DocTranslation>>

    /**
     * Returns the same Flow as allFlow, under another name.
     */
    fun allRecords() = allFlow()

    fun getAllRecords() = allFlow()

    @Query("SELECT * FROM DocTranslation")
    abstract fun all(): List<DocTranslation>

    @Query("DELETE FROM DocTranslation")
    abstract fun clear()

    /** Deletes every record together with the translated files downloaded for them. */
    fun deleteAll(context: Context) {
        // The rows are read before clear runs, because their titles give the downloaded file
        // paths. File.delete returns false rather than throwing when a file is absent.
        all().forEach { File(it.downloadFilePath()).delete() }
        clear()
    }
}

@Dao
abstract class TranslateDao {
    @Insert
    abstract fun insert(item: Translate): Long

    @Update
    abstract fun update(vararg items: Translate)

    @Delete
    abstract fun delete(item: Translate)

    @Query("DELETE FROM Translate WHERE id IN (:ids)")
    abstract fun deleteByIds(ids: List<Long>)

    /** One page of 20 records, newest first, after the first [offset] records. */
    @Query("SELECT * FROM Translate ORDER BY createTime DESC, id DESC LIMIT 20 OFFSET :offset")
    abstract fun queryLatest(offset: Int): List<Translate>

    /**
     * A live list of the latest [limit] records. For example, with limit 3 it re-emits the newest
     * three whenever the Translate table changes.
     */
    @Query("SELECT * FROM Translate ORDER BY createTime DESC, id DESC LIMIT :limit")
    abstract fun getRecent(limit: Int): Flow<List<Translate>>

    @Query("DELETE FROM Translate")
    abstract fun clear()
}

@Dao
abstract class PicTranslationDao {
    @Insert
    abstract fun insert(item: PicTranslation): Long

    @Query("SELECT * FROM PicTranslation ORDER BY createdAt DESC")
    abstract fun allRecords(): Flow<List<PicTranslation>>

    /**
     * Returns null when no row has this id.
     */
    @Query("SELECT * FROM PicTranslation WHERE id = :id")
    abstract fun byId(id: Long): PicTranslation?

    @Query("DELETE FROM PicTranslation")
    abstract fun deleteAll()
}

@Dao
abstract class PhraseGroupDao {
    @Query("SELECT COUNT(*) FROM PhraseGroup")
    abstract fun count(): Int

    /**
     * Groups with equal sortOrder keep their insertion order through the id tie-break.
     */
    @Query("SELECT * FROM PhraseGroup ORDER BY sortOrder, id")
    abstract fun getAll(): List<PhraseGroup>

    @Query("SELECT EXISTS(SELECT 1 FROM PhraseGroup WHERE name = :name)")
    abstract fun exists(name: String): Boolean

    /**
     * With a null id the row is inserted under a new generated id. With an id already set, REPLACE
     * swaps out the row of that id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun save(group: PhraseGroup): Long

    /** Adds a new group (which then gets its id) or saves a renamed one over its old row. */
    fun insert(group: PhraseGroup) {
        // Returns the row id, which is written back so a new group knows its id afterwards.
        group.id = save(group)
    }
}
