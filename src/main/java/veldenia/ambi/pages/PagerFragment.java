package veldenia.ambi.pages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager2.widget.ViewPager2;

import app.model.Unit;
import model.Network2;
import nfc.reader.NfcVReader;
import pager.HostHolder;
import veldenia.ambi.R;
import veldenia.ambi.ui.Casa;
import viewmodel.PageViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/**
 * The EnOcean switch page: a ViewPager2 over the steps of setting up a switch (reading it over
 * NFC, choosing the switch, choosing its faceplate). The steps are FaceplatePagerPages; they move
 * the pager with nextPage and previousPage and share this page's view model.
 */
public class PagerFragment extends BaseScreenFragment {
    public Binding binding;
    public final List pageSuppliers = new ArrayList();
    public PageViewModel viewModel;

    /** The pager's views. */
    public static final class Binding {
        public final View root;
        public final ViewPager2 viewPager;

        public Binding(View root, ViewPager2 viewPager) {
            this.root = root;
            this.viewPager = viewPager;
        }
    }

    /**
     * Sets the page up for a switch of the network: unit is the switch being set up again, or null
     * for a new one. With readFirst the switch is first read over NFC.
     */
    public final void initPages(Casa casa, Network2 network, Unit unit, boolean readFirst) {
        this.viewModel = new PageViewModel(network, unit, new NfcVReader(casa.domain, casa.nfcAdapter));
        this.pageSuppliers.clear();
        if (readFirst) {
            this.pageSuppliers.add((Supplier) NfcReaderPage::new);
        }
        this.pageSuppliers.add((Supplier) FaceplateListPage::new);
        this.pageSuppliers.add((Supplier) FaceplateListPage2::new);
    }

    /**
     * Empty: each step sets up the page bar and adds the help button once it is resumed
     * (FaceplatePagerPage), so the pager adds no second one over the step's.
     */
    @Override
    public final void setupToolbarButtons() {
    }

    @Override
    public final View createChildView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View view = inflater.inflate(R.layout.page_pager_pages_al, container, false);
        this.binding = new Binding(view, (ViewPager2) view.findViewById(R.id.pager_pages_al));
        return view;
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // The steps depend on each other's results, so only the pages move the pager.
        this.binding.viewPager.setUserInputEnabled(false);
        this.binding.viewPager.setAdapter(new PageAdapter(this, new HostHolder(this), 1));
    }
}
