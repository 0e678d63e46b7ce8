package com.talrarel.coloringforadults.screens;

import com.badlogic.gdx.files.FileHandle;

class DeleteRefreshRunnable implements Runnable {

    final DeleteDialogListener dialogListener;

    DeleteRefreshRunnable(DeleteDialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    @Override
    public void run() {
        // Lists the matching files in the directory of the picture's cim file.
        final FileHandle[] found = this.dialogListener.optionListener.callback.imageListener.picture.getCimFile().parent().list(
                new CimFileFilter(this));
        // Calls deleteIfCategory only when at most one matching file remains.
        if (found.length <= 1) {
            this.dialogListener.optionListener.callback.imageListener.picture.deleteIfCategory();
        }
        this.dialogListener.optionListener.callback.imageListener.picture.loadVariant();
        // The layout is rebuilt before reloading, so thumbnails are added to a fresh table; the
        // old header goes first and the home button is put back on top.
        this.dialogListener.optionListener.callback.imageListener.screen.contentPane.getParent().remove();
        this.dialogListener.optionListener.callback.imageListener.screen.buildLayout();
        this.dialogListener.optionListener.callback.imageListener.screen.homeButton.toFront();
        this.dialogListener.optionListener.callback.imageListener.screen.loadImages();
    }
    }
