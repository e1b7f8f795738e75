package share

import android.app.Activity
import android.app.AlertDialog
import com.dorbevel.great.translator.R
import com.tools.app.common.shareText
import com.tools.app.db.AppDatabase
import com.tools.app.db.PhraseGroup
import com.tools.app.db.Translate
import com.tools.app.ui.dialog.FavoriteFolderDialog

object ShareHelper {
    /** Shares the records (source over translation, a blank line apart) as text through the system chooser. */
    fun share(activity: Activity, translates: List<Translate>) {
        shareText(activity, translates.joinToString("\n\n") { "${it.source}\n${it.target}" }, activity.getString(R.string.share))
    }

    /**
     * For a favourite record, offers the favourite folders ("mine", id 0, first) with the ones in
     * [groupIds] checked; confirming puts the record in the checked folders only. A new folder can be
     * made on the way, after which the folders are offered again.
     */
    fun showFavorite(activity: Activity, translate: Translate, groupIds: List<Long>) {
        if (!translate.isFavorite()) return
        val mine = PhraseGroup().apply { id = 0L; name = activity.getString(R.string.phrase_book_mine) }
        val folders = listOf(mine) + AppDatabase.instance.phraseGroupDao().getAll()
        val checked = folders.map { it.id in groupIds }.toBooleanArray()
        AlertDialog.Builder(activity)
            .setTitle(R.string.favorite_to_folder)
            .setMultiChoiceItems(folders.map { it.name }.toTypedArray(), checked) { _, which, isChecked -> checked[which] = isChecked }
            .setPositiveButton(R.string.ok) { _, _ ->
                folders.forEachIndexed { i, folder -> translate.setFavorite(checked[i], folder.id) }
                AppDatabase.instance.translateDao().update(translate)
            }
            .setNegativeButton(R.string.cancel, null)
            .setNeutralButton(R.string.add_new_favorite_folder) { _, _ ->
                FavoriteFolderDialog(activity) { showFavorite(activity, translate, groupIds) }.show()
            }
            .show()
    }
}
