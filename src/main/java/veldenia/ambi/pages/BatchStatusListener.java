/*
 * Handles two callbacks for a unit info page, both through the page reference given at
 * construction. When a request is verified, it posts a PageTask of kind 2 onto the activity's UI
 * thread. When a result arrives, it reads a batch number from the response buffer and adds it to
 * the page as a "Batch" row.
 */
package veldenia.ambi.pages;

import app.ble.Command;
import app.ble.Command2;
import app.bluetooth.gatt.DaliRequest;
import app.bluetooth.gatt.RequestVerifier;
import app.log.VarIntDataInput;
import app.model.Unit;

import veldenia.ambi.ui.Casa;

public final class BatchStatusListener implements Command2, RequestVerifier {

    public BatchStatusListener(UnitInfoPage unitinfopage) {
        page = unitinfopage;
    }

    @Override
    public void verify(DaliRequest otaqrequest) {
        final UnitInfoPage unitinfopage = page;
        ((Casa)unitinfopage.requireActivity()).runOnUiThread(new PageTask(unitinfopage, 2));
    }

    @Override
    public void onResult(Unit unit, Command commandtype, VarIntDataInput sampler) {
        final UnitInfoPage unitinfopage = page;
        if (sampler != null) {
            byte[] data = sampler.getBuffer();
            // The length check makes indices 8 to 11 exist; a null sampler, null buffer or buffer
            // of 11 bytes or fewer adds no row. The final mask undoes the sign extension of the
            // int-to-long cast when byte 11 is 0x80 or more.
            if (data != null && data.length > 11) {
                // little-endian unsigned 32-bit value at offset 8; all bits set means unset
                long it = (long)(
                    (data[8] & 0xFF)
                    | ((data[9] & 0xFF) << 8)
                    | ((data[10] & 0xFF) << 16)
                    | ((data[11] & 0xFF) << 24)
                ) & 0xFFFFFFFFL;
                // Bytes FF FF FF FF at 8..11 give a row of 0, while bytes 01 00 00 00 give 1.
                it = it == 4294967295L ?  0 : it; 
                unitinfopage.addRow(it, "Batch");
            } 
        } 
    }

    public final UnitInfoPage page;

}
