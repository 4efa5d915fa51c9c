/*
 * Receives two kinds of result for one scene condition row and writes each into the SceneCondition
 * before refreshing that row's view.
 */
package veldenia.ambi.pages;

import android.view.View;
import android.widget.TextView;

import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;
import app.model.DateTimeSchedule;
import app.model.SceneCondition;

public final class DeviceItemHolderListener implements ItemCallback, SceneCreateCallback {
    public final SceneCondition holder;
    public final View itemView;

    public DeviceItemHolderListener(SceneCondition sceneCondition, View view) {
        this.holder = sceneCondition;
        this.itemView = view;
    }

    @Override
    public void onResult(DateTimeSchedule dateTimeSchedule) {
        // A null schedule is ignored, leaving the operator and the labels unchanged.
        if (dateTimeSchedule != null) {
            this.holder.operator = dateTimeSchedule;
            SceneEditPage.bindLabels(this.itemView);
        }
    }

    @Override
    public void onSceneCreated(int i, Casa casa) {
        this.holder.threshold = i;
        View view = this.itemView;
        // The duration shown comes from the view's tagged SceneCondition, not directly from
        // holder.
        SceneCondition tag = (SceneCondition) view.getTag();
        ((TextView) view.findViewById(2131297477)).setText(UiUtils.formatDuration(null, tag.threshold));
    }
}
