/*
 * Checks for and removes saved files under a folder; clear walks the tree depth-first because
 * File.delete only removes empty directories.
 */
package com.solranor.sophia.storage;

import android.content.Context;
import android.util.Log;

import com.solranor.sophia.menu.AppConfig;

import java.io.File;

/** Saved files, kept by name in a folder. */
public class FileCache {

    public boolean fileExists(String name, String path) {
        // Uses isFile, so a directory with that name does not count.
        return new File(path, name).isFile();
    }

    /** Deletes everything in path + folder ("" for the whole path), keeping the folder itself. */
    public void clear(String folder, String path, Context context) {
        // listFiles returns null when the folder is missing or not a directory, so clearing such a
        // folder does nothing.
        File[] files = new File(path, folder).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            delete(file);
        }
        Log.v(AppConfig.getLogTag(), "Cache cleared: " + path + folder);
    }

    private void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        // Runs after all children are gone, so a directory can be removed; a failed delete is not
        // reported.
        file.delete();
    }
}
