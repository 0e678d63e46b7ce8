/*
 * Accepts file names that end with the selected picture's name plus ".png.cim" and contain its
 * category between "@" and "@Big@". DeleteRefreshRunnable counts the matches to decide whether the
 * category picture is deleted.
 */
package com.talrarel.coloringforadults.screens;

import java.io.File;
import java.io.FilenameFilter;

class CimFileFilter implements FilenameFilter {

    final DeleteRefreshRunnable runnable;

    CimFileFilter(DeleteRefreshRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public boolean accept(final File dir, final String name) {
        boolean containName = name.endsWith(this.runnable.dialogListener.optionListener.callback.imageListener.picture.getName() + ".png.cim");
        boolean containCategory = name.contains("@" + this.runnable.dialogListener.optionListener.callback.imageListener.picture.getCategory().getName() + "@Big@");
        return containName && containCategory;
    }
    }
