package com.talrarel.coloringforadults.screens;

import com.badlogic.gdx.files.FileHandle;

class DeleteRefreshRunnable implements Runnable {

    final DeleteDialogListener dialogListener;

    DeleteRefreshRunnable(DeleteDialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    @Override
    public void run() {
        // Lists the matching files in the directory returned by w() on the picture's cim file.
        final FileHandle[] found = this.dialogListener.optionListener.callback.imageListener.picture.getCimFile().w().q(
                new CimFileFilter(this));
        // Calls deleteIfCategory only when at most one matching file remains.
        if (found.length <= 1) {
            this.dialogListener.optionListener.callback.imageListener.picture.deleteIfCategory();
        }
        this.dialogListener.optionListener.callback.imageListener.picture.loadVariant();
        // The layout is rebuilt before reloading, so thumbnails are added to a fresh table.
        this.dialogListener.optionListener.callback.imageListener.screen.buildLayout();
        this.dialogListener.optionListener.callback.imageListener.screen.loadImages();
    }
    }
