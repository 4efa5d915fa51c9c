/*
 * Lists faceplate items held in a shared view model. onCreate attaches three PageLiveDataObserver
 * instances, for items, credentials and tag info, and queues a reader task on the NFC reader's
 * executor; onDestroy detaches them. onRefresh turns the current items into rows that call back
 * into this page. previousPage clears the credentials before going back.
 */
package veldenia.ambi.pages;

import android.os.Bundle;
import android.view.View;

import veldenia.ambi.R;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.ui.main.enocean.items.FaceplateItem;
import veldenia.ambi.util.UiUtils;

import java.util.LinkedList;
import java.util.List;

public class FaceplateListPage extends FaceplatePagerPage {

  public static final int defaultFilter;

  static {
    defaultFilter = 0;
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Modes 0, 1 and 2 select the branch in PageLiveDataObserver.onChanged for items, credentials
    // and tag info in that order.
    this.faceplateHolder.getItems().observe(this, new PageLiveDataObserver(this, 0));
    this.faceplateHolder.getCredentials().observe(this, new PageLiveDataObserver(this, 1));
    this.faceplateHolder.getTagInfo().observe(this, new PageLiveDataObserver(this, 2));
    // The page lists the catalogue's tag types, the current one marked, on the reader's worker.
    nfc.reader.NfcVReader reader = this.faceplateHolder.reader;
    // The task takes the tag info value as it stands now, runs on the reader's executor and
    // reports to a ResultCallbackAdapter in mode 1.
    reader.executor.execute(new app.gateway.DeferredTask(reader, this.faceplateHolder.getTagInfo().getValue(), requireActivity(),
        new nfc.reader.ResultCallbackAdapter(this.faceplateHolder, 1), 8));
  }

  @Override
  public final void onDestroy() {
    // The same three holders used in onCreate are given this page again before super.onDestroy runs.
    this.faceplateHolder.getItems().removeObservers(this);
    // Each removeObservers(this) call drops every observer this page owns on that holder, so none
    // fire after destruction.
    this.faceplateHolder.getCredentials().removeObservers(this);
    this.faceplateHolder.getTagInfo().removeObservers(this);
    super.onDestroy();
  }

  @Override
  public final void loadData() {
    PageActionBar actionBar = obtainToolbarController();
    if (actionBar != null) {
      actionBar.setTitle(UiUtils.getString((Casa) requireActivity(), R.string.enoceanSwitches));
    }
  }

  @Override
  public final void onRefresh() {

    List demoList = (List) this.faceplateHolder.getItems().getValue();
    if (!demoList.isEmpty()) {
      LinkedList result = new LinkedList<>();

      for (FaceplateItem item : (List<FaceplateItem>) demoList) {
        // Every item's listener is replaced by a new CallbackAdapter2 in mode 6, so rows built
        // from shared items call back into this page.
        item.listener = new CallbackAdapter2(6, this);
        result.add(item);
      }

      submitItems(result);
    } else {
      // An empty list shows a progress item instead of no rows.
      submitItems(newProgressItem(""));
    }
  }

  @Override
  public final void previousPage() {
    // Setting the credentials to null notifies the mode-1 observer if it is active, and that
    // observer resets the tag info to NotSet.
    this.faceplateHolder.getCredentials().setValue(null);
    super.previousPage();
  }

  @Override
  public final void onClick(View v) {
    // Only a view tagged "back" acts; other clicks are ignored.
    if (v.getTag() == "back") {
      previousPage();
    }
  }
}
