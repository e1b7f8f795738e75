package com.tools.app.db

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.dorbevel.great.translator.App

/**
 * The app's records. The screens query on the main thread, so main-thread queries are allowed.
 */
@Database(
    entities = [DocTranslation::class, Translate::class, PhraseGroup::class, PicTranslation::class],
    version = 2,
    exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun docTranslationDao(): DocTranslationDao
    abstract fun translateDao(): TranslateDao
    abstract fun picTranslationDao(): PicTranslationDao
    abstract fun phraseGroupDao(): PhraseGroupDao

    companion object {
        private var opened: Pair<App, AppDatabase>? = null

        /** The one database of the running App (a new App, as in each test, opens its own). */
        val instance: AppDatabase
            @Synchronized get() = opened?.takeIf { it.first === App.instance }?.second
                ?: Room.databaseBuilder(App.instance, AppDatabase::class.java, "translator.db")
                    .allowMainThreadQueries().addMigrations(object : Migration(1, 2) {
                        // Version 2 keeps the texts of the picture records.
                        override fun migrate(db: SupportSQLiteDatabase) {
                            db.execSQL("ALTER TABLE PicTranslation ADD COLUMN sources TEXT NOT NULL DEFAULT '[]'")
                            db.execSQL("ALTER TABLE PicTranslation ADD COLUMN targets TEXT NOT NULL DEFAULT '[]'")
                        }
                    }).build().also { opened = App.instance to it }
    }
}
