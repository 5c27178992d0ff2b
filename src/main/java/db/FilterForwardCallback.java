/*
 * Filter callback whose action is fixed by kind at construction. Kind 0 needs a RecordView target
 * and any other kind needs a SkinFilterTask target; a mismatched target throws ClassCastException
 * on invoke.
 */
package db;

import kotlin.jvm.functions.Function1;

import com.fenvaro.tucamera.views.record.RecordView;
import com.fenvaro.tucamera.views.record.SkinFilterTask;
import com.lorvinia.pulse.filter.Filter;

public final class FilterForwardCallback implements Function1 {

    public final int kind;
    public final Object target;

    @Override
    public final Object invoke(Object obj) {
        // kind 0 removes the filter from the record view, any other kind stores it as the plastic-face filter
        switch (this.kind) {
            case 0:
                ((RecordView) this.target).beautyParams.removeFilter((Filter) obj);
                return null;
            // SkinFilterPipeline builds this with kind 1, so the filter reaches setPlasticFilter
            // through the task's holder and record view.
            default:
                ((SkinFilterTask) this.target).holder.recordView.beautyParams.setPlasticFilter((Filter) obj);
                return null;
        }
    }

    public FilterForwardCallback(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }
}
