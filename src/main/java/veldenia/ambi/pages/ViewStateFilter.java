/*
 * UnitMatcher for DeviceAssignFragment. It accepts a network when the fragment's selectedGroup is
 * null or equals the network's grade. selectedGroup is read on every call, so a new selection
 * applies to the next match. Both variants perform this same test.
 */
package veldenia.ambi.pages;


import model.Network2;
import app.model.FirmwareGrade;

public final class ViewStateFilter implements UnitMatcher {
    public final int variant;
    public final DeviceAssignFragment fragment;

    public ViewStateFilter(DeviceAssignFragment deviceAssignFragment, int i) {
        this.variant = i;
        this.fragment = deviceAssignFragment;
    }

    @Override
    public final boolean matches(Network2 network) {
        switch (this.variant) {
            case 0:
                FirmwareGrade firmwareGrade = this.fragment.selectedGroup;
                // A null selection matches every network.
                return firmwareGrade == null || network.grade == firmwareGrade;
            default:
                FirmwareGrade grade = this.fragment.selectedGroup;
                return grade == null || network.grade == grade;
        }
    }
}
