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
  public final void Z0(Bundle savedInstanceState) {
    super.Z0(savedInstanceState);
    // Modes 0, 1 and 2 pair with items, credentials and tag info. The observer's mode must match
    // its source, since each branch casts the value to its own type.
    this.faceplateHolder.getItems().e(this, new PageLiveDataObserver(this, 0));
    this.faceplateHolder.getCredentials().e(this, new PageLiveDataObserver(this, 1));
    this.faceplateHolder.getTagInfo().e(this, new PageLiveDataObserver(this, 2));
  }

  @Override
  public final void a1() {
    // The same three holders used in Z0 are given this page again before super.a1 runs.
    this.faceplateHolder.getItems().j(this);
    this.faceplateHolder.getCredentials().j(this);
    this.faceplateHolder.getTagInfo().j(this);
    super.a1();
  }

  @Override
  public final void loadData() {
    PageActionBar actionBar = getPageActionBar();
    if (actionBar != null) {
      actionBar.setTitle(UiUtils.getString((Casa) q1(), R.string.enoceanSwitches));
    }
  }

  @Override
  public final void onRefresh() {

    // Assumes the items value is non-null; null would throw here.
    List demoList = (List) this.faceplateHolder.getItems().d();
    if (!demoList.isEmpty()) {
      LinkedList result = new LinkedList<>();

      for (FaceplateItem item : (List<FaceplateItem>) demoList) {
        // Each item gets a new listener bound to this page, replacing any earlier one.
        item.listener = new CallbackAdapter2(6, this);
        result.add(item);
      }

      showItems(result);
    } else {
      // An empty list shows the empty placeholder instead of no rows.
      showItems(emptyItems(""));
    }
  }

  @Override
  public final void previousPage() {
    // Credentials are set to null before super.previousPage, while this page is still current.
    this.faceplateHolder.getCredentials().k(null);
    super.previousPage();
  }

  @Override
  public final void onClick(View v) {
    if (v.getTag() == "back") {
      previousPage();
    }
  }
}
