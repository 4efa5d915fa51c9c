/*
 * LiveData observer for FaceplateListPage in which the mode picks the reaction: mode 0 refreshes
 * the page if it is visible, mode 1 resets the tag info to NotSet, and any other mode queues a
 * DeferredTask on the NFC reader's executor.
 */
package veldenia.ambi.pages;

import faceplate.TagInfo;
import app.gateway.DeferredTask;
import nfc.reader.NfcVReader;
import nfc.reader.ResultCallbackAdapter;
import nfc.reader.TagCredentials;
import viewmodel.PageViewModel;

import veldenia.ambi.ui.Casa;

import java.util.List;

public final class PageLiveDataObserver
    implements androidx.lifecycle.Observer
{
    public final int mode;
    public final FaceplateListPage page;


    public PageLiveDataObserver(FaceplateListPage page, int mode) {
        this.mode = mode;
        this.page = page;
    }

    @Override
    public void onChanged(Object value) {
        FaceplateListPage page = this.page;
        switch (this.mode) {
            case 0: {
                List items = (List)value;
                page.refreshIfVisible();
                return;
            }
            case 1: {
                TagCredentials credentials = (TagCredentials)value;
                page.faceplateHolder.setTagInfo(TagInfo.NotSet);
                return;
            }
        }

        TagInfo changed = (TagInfo)value;
        PageViewModel viewModel = page.faceplateHolder;
        Casa casa = (Casa)page.requireActivity();
        // The task reads the view model's current tag info instead of the passed value, and
        // reports to a ResultCallbackAdapter in mode 2, not the mode 1 used by onCreate.
        TagInfo tagInfo = (TagInfo)viewModel.getTagInfo().getValue();
        ResultCallbackAdapter callback = new ResultCallbackAdapter(viewModel, 2);
        NfcVReader reader = viewModel.reader;
        reader.executor.execute(new DeferredTask(reader, tagInfo, casa, callback, 8));
    }
}
