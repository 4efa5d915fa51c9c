/*
 * Maps one model object to a list item, with the meaning of context, extra and other set by kind.
 * Kind 0 turns a Unit into a control item, marked selected when it is in the list held in other;
 * kind 1 turns a Device into a device item, reading the ignored and firmware-update flags from the
 * Casa's domain. Kind 2 and any other kind turn a faceplate spec or entry into a FaceplateItem
 * with a bitmap decoded from a resource. PairingUpdater uses kind 0 with its session, the
 * indicator mode and the selected units.
 */
package app.pairing;

import android.content.Context;
import android.graphics.BitmapFactory;

import app.devices.items.DeviceItemFactory;
import app.touch.IndicatorType;

import veldenia.ambi.pages.FixtureListFragment;
import veldenia.ambi.ui.main.enocean.items.FaceplateItem;
import veldenia.ambi.util.UiUtils;

import nfc.reader.NfcVReader;

import java.util.List;
import java.util.Objects;
import java.util.function.Function;

public final class ItemMapper implements Function {
    public final Object context;
    public final Object extra;
    public final Object other;
    public final int kind;

    public ItemMapper(Object context, Object extra, Object other, int kind) {
        this.kind = kind;
        this.context = context;
        this.extra = extra;
        this.other = other;
    }

    @Override
    public final Object apply(Object obj) {
        Object result;
        switch (kind) {
            case 0: {
                app.model.Unit unit = (app.model.Unit) obj;
                app.messaging.MessagingHelper session = (app.messaging.MessagingHelper) context;
                veldenia.ambi.ui.Casa casa = ((veldenia.ambi.model.Domain) session.first).casa;
                List selected = (List) other;
                // contains uses equals, so selection follows Unit equality, not identity.
                boolean selectedFlag = selected.contains(unit);
                DeviceItemFactory itemFactory = (DeviceItemFactory) session.callback;
                IndicatorType mode = (IndicatorType) extra;
                itemFactory.getClass();
                app.device.Device device;
                // A device that is missing or not valid is passed on as null.
                if (unit.getDevice() != null && unit.getDevice().isValid()) {
                    device = unit.getDevice();
                } else {
                    device = null;
                }
                result = DeviceItemFactory.createControlItem(casa, unit, device, mode, selectedFlag);
                break;
            }
            case 1: {
                app.device.Device device = (app.device.Device) obj;
                result = FixtureListFragment.defaultFilter;
                FixtureListFragment fragment = (FixtureListFragment) context;
                fragment.getClass();
                veldenia.ambi.ui.Casa casa = (veldenia.ambi.ui.Casa) extra;
                boolean ignored = casa.domain.isUnitIgnored(device);
                boolean firmwareUpdates = casa.domain.showFWUpdateEnabled;
                fragment.itemDivider.getClass();
                // Here only ignored and firmwareUpdates vary; other is passed as a Device in the
                // fourth argument and the remaining arguments are fixed.
                result = DeviceItemFactory.createDeviceItem(casa, device, null, (app.device.Device) other, false, ignored, false, firmwareUpdates);
                break;
            }
            case 2: {
                faceplate.FaceplateSpec spec = (faceplate.FaceplateSpec) obj;
                NfcVReader reader = (NfcVReader) context;
                reader.responseQueue.getClass();
                faceplate.FaceplateKey activeKey = (faceplate.FaceplateKey) other;
                // spec.key is dereferenced just below, so it must be non-null; a null other then
                // leaves every item inactive.
                boolean active = Objects.equals(spec.key, activeKey);
                int id = spec.key.id;
                byte[] byteArray = UiUtils.bytes;
                Context appContext = (Context) extra;
                // One resource is decoded per mapped element on the calling thread; BitmapFactory
                // returns null when it cannot decode the resource.
                android.graphics.Bitmap bitmap = BitmapFactory.decodeResource(appContext.getResources(), spec.imageRes);
                result = new FaceplateItem(id, bitmap, spec.variant, active);
                break;
            }
            default: {
                faceplate.FaceplateEntry entry = (faceplate.FaceplateEntry) obj;
                NfcVReader reader = (NfcVReader) context;
                reader.commandQueue.getClass();
                faceplate.FaceplateEntry activeEntry = (faceplate.FaceplateEntry) other;
                // Whole entries are compared here rather than keys, and the variant is fixed at 0.
                boolean active = Objects.equals(entry, activeEntry);
                int id = entry.key.id;
                byte[] byteArray = UiUtils.bytes;
                Context appContext = (Context) extra;
                android.graphics.Bitmap bitmap = BitmapFactory.decodeResource(appContext.getResources(), entry.imageRes);
                result = new FaceplateItem(id, bitmap, 0, active);
                break;
            }
        }
        return result;
    }
}
