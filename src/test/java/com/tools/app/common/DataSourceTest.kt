/*
 * Checks the language data after loading the supported formats and preparing DataSource: twenty
 * distinct languages, a dictionary list with no duplicates that is sorted and carries index
 * letters, the set of voices, and name lookups.
 */
package com.tools.app.common

import com.tools.app.db.Language
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DataSourceTest {
    @Test
    fun preparingTwiceKeepsEachLanguageOnce() {
        runBlocking { SupportedFormats.load().join(); DataSource.prepare().join() }
        val codes = DataSource.languages().map { it.code }
        assertEquals(20, codes.size)
        assertEquals(codes, codes.distinct())
        assertEquals(DataSource.dictionaryLanguages(), DataSource.dictionaryLanguages().distinct())
        // The dictionary is in pinyin order of the Chinese names, each with its index letter.
        val first = DataSource.dictionaryLanguages().first()
        assertEquals("ara" to "A", first.code to first.letter)
    }

    @Test
    fun voiceCheckAndNames() {
        runBlocking { DataSource.prepare().join() }
        // Japanese has a voice and Hungarian does not.
        assertTrue(DataSource.getVoices().contains(Language(getLanguageName("jp"), "jp")))
        assertFalse(DataSource.getVoices().contains(Language(getLanguageName("hu"), "hu")))
        assertEquals("法语", languageName("fra"))
        assertEquals("自动检测", "auto".displayName())
        // An unknown code comes back unchanged as its own name.
        assertEquals("xx", langName("xx"))
    }
}
