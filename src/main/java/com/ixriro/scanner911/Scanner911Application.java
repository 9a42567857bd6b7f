/*
 * Builds the app's injector, with Context bound to this application, before anything else is
 * created. It then makes sure the database file exists, opens the station table, seeds demo
 * stations in the free build and runs the boot updater. The order matters: the helper opens a
 * database that must already exist, and the updater comes last, once the tables are ready.
 */
package com.ixriro.scanner911;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.ixriro.scanner911.boot.facade.BootUpdater;
import com.ixriro.scanner911.data.preferences.ConfigurationService;
import com.ixriro.scanner911.data.sql.db.DBHelper;
import com.ixriro.scanner911.data.sql.tables.helper.StationTableHelper;
import com.ixriro.scanner911.data.sql.tables.model.StationTable;
import com.ixriro.scanner911free.DemoStationIds;

import java.io.File;

/**
 * Holds the one injector of the app, prepares the station database and starts the boot updates.
 */
public class Scanner911Application extends Application {

    private Injector globalInjector;

    @Override
    public void onCreate() {
        super.onCreate();
        globalInjector = Guice.createInjector(new AbstractModule() {
            @Override
            protected void configure() {
                // Injected classes such as FileService and SettingsService get this application as
                // their Context.
                bind(Context.class).toInstance(Scanner911Application.this);
            }
        });

        // Must come before openConnection below, which would otherwise find no database file on
        // the first start.
        createDatabaseIfMissing();
        StationTableHelper stationTableHelper = globalInjector.getInstance(StationTableHelper.class);
        stationTableHelper.openConnection();
        // FREE_VERSION is a compile-time constant set to true, so the demo seeding runs in this
        // build.
        if (ConfigurationService.FREE_VERSION) {
            stationTableHelper.bootDemoStations(DemoStationIds.demoIds);
        }

        globalInjector.getInstance(BootUpdater.class).boot();
    }

    /**
     * Null until onCreate has run.
     */
    public Injector getGlobalInjector() {
        return globalInjector;
    }

    /**
     * DBHelper opens the database without creating it, so the file and its tables are made here
     * on the first start.
     */
    private void createDatabaseIfMissing() {
        File dbFile = getDatabasePath(DBHelper.DB_FILE_NAME);
        if (!dbFile.exists()) {
            // The databases directory may not exist yet on a fresh install.
            dbFile.getParentFile().mkdirs();
            SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
            db.execSQL(StationTable.createTableString);
            // One row per demo station id, and the primary key keeps ids from repeating.
            db.execSQL("CREATE TABLE demo (stationId integer PRIMARY KEY);");
            // Closed here so that later work opens its own connection through the helpers.
            db.close();
        }
    }
}
