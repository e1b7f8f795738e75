/*
 * Tests the DAOs of AppDatabase.instance: text records paged newest first and deleted by id,
 * favourite flags with their folder ids, a folder insert that acts as a rename, and document
 * deletion that also removes downloaded files.
 */
package com.tools.app.db

import com.dorbevel.great.translator.App
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AppDatabaseTest {
    private val db = AppDatabase.instance

    private fun translate(n: Int) = Translate().apply {
        source = "s$n"
        target = "t$n"
        // Creation times run from 1001 to 1025, so a higher n means a newer record.
        createTime = 1000L + n
    }

    @Test
    fun textRecordsArePagedNewestFirstAndDeletedByIds() {
        val dao = db.translateDao()
        val ids = (1..25).map { dao.insert(translate(it)) }
        // Pages hold 20 records: offset 0 gives s25 down to s6, and offset 20 gives the remaining
        // s5 to s1.
        val first = dao.queryLatest(0)
        assertEquals((25 downTo 6).map { "s$it" }, first.map { it.source })
        assertEquals((5 downTo 1).map { "s$it" }, dao.queryLatest(20).map { it.source })
        assertEquals(listOf("t25", "t24", "t23"), runBlocking { dao.getRecent(3).first() }.map { it.targetText })

        // Deleting the ids of s1 to s24 leaves only s25.
        dao.deleteByIds(ids.take(24))
        assertEquals(listOf("s25"), dao.queryLatest(0).map { it.sourceText })
    }

    @Test
    fun favouriteIsStoredWithItsGroups() {
        val dao = db.translateDao()
        val record = translate(1).apply { id = dao.insert(this) }
        // setFavorite returns the folder ids. null adds the default folder 0, then 7 gives [0, 7];
        // removing 7 leaves [0], and clearing with null ends the favourite.
        assertEquals(listOf(0L, 7L), record.run { setFavorite(true, null); setFavorite(true, 7L) })
        dao.update(record)
        assertTrue(dao.queryLatest(0).single().isFavorite())
        assertEquals(listOf(0L), record.setFavorite(false, 7L))
        assertFalse(record.apply { setFavorite(false, null) }.isFavorite())
    }

    @Test
    fun phraseGroupInsertAddsThenRenames() {
        val dao = db.phraseGroupDao()
        val group = PhraseGroup().apply { name = "travel" }
        dao.insert(group)
        assertTrue(group.id != null && dao.exists("travel"))
        group.name = "work"
        // Inserting a group that already has an id replaces its row, so the count stays 1 and the
        // old name is gone.
        dao.insert(group)
        assertEquals(1, dao.count())
        assertTrue(dao.exists("work"))
        assertFalse(dao.exists("travel"))
    }

    @Test
    fun deleteAllDocumentsAlsoDeletesTheirDownloads() {
        val dao = db.docTranslationDao()
        val doc = DocTranslation().apply { title = "a.pdf"; format = "pdf"; dstUrl = "http://x/a.pdf" }
        doc.id = dao.insert(doc)
        val file = File(doc.downloadFilePath()).apply { writeText("translated") }
        assertEquals(listOf("a.pdf"), runBlocking { dao.allRecords().first() }.map { it.fileName })

        // deleteAll also removes the file at downloadFilePath, so the written file must be gone.
        dao.deleteAll(App.instance)
        assertFalse(file.exists())
        assertTrue(runBlocking { dao.getAllRecords().first() }.isEmpty())
    }
}
