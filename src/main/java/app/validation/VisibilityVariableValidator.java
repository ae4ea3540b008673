/*
 * Serves two roles selected by a constructor index: scalar validation for visibility-action,
 * wrap-content constraint-size and variable checks, and callbacks that forward to static
 * MainActivity methods. Indices 0 to 20 pick a check in isValid(Object), and 21 and above use the
 * default. onFailure sends 22 and 23 to their own handlers and every other index to
 * onLeaderboardError. onInitializationCompleted ignores the index entirely.
 */
package app.validation;

import com.google.android.gms.tasks.OnFailureListener;
import com.yandex.div.internal.parser.ValueValidator;
import com.yandex.div2.DivVisibilityAction;
import com.yandex.div2.DivVisibilityActionTemplate;
import com.yandex.div2.DivWrapContentSize;
import com.yandex.div2.DivWrapContentSizeTemplate;
import com.yandex.div2.IntegerVariable;
import com.yandex.div2.NumberVariable;
import com.yandex.div2.StrVariable;
import com.yandex.div2.UrlVariable;
import com.yandex.mobile.ads.common.InitializationListener;

import org.talraria.gearslogicpuzzles.MainActivity;

/**
 * As a Google Play services OnFailureListener, onFailure runs when a Task it is attached to fails,
 * and as the ads SDK's InitializationListener it receives the completion callback.
 */
public final class VisibilityVariableValidator implements ValueValidator, OnFailureListener, InitializationListener {
    // Selects which check or callback this instance delegates to.
    public final int caseIndex;

    public VisibilityVariableValidator(int caseIndex) {
        this.caseIndex = caseIndex;
    }

    @Override
    public final boolean isValid(Object o) {
        switch (this.caseIndex) {
            // Cases 0, 1 and 4 to 13 cast to Long, while 2, 3 and 14 onward, the default included,
            // cast to String.
            case 0: return DivVisibilityAction.b((Long)o);
            case 1: return DivVisibilityAction.a((Long)o);
            case 2: return DivVisibilityActionTemplate.c((String)o);
            case 3: return DivVisibilityActionTemplate.h((String)o);
            case 4: return DivVisibilityActionTemplate.g((Long)o);
            case 5: return DivVisibilityActionTemplate.d((Long)o);
            case 6: return DivVisibilityActionTemplate.e((Long)o);
            case 7: return DivVisibilityActionTemplate.a((Long)o);
            case 8: return DivVisibilityActionTemplate.f((Long)o);
            case 9: return DivVisibilityActionTemplate.b((Long)o);
            case 10: return DivWrapContentSize.ConstraintSize.b((Long)o);
            case 11: return DivWrapContentSize.ConstraintSize.a((Long)o);
            case 12: return DivWrapContentSizeTemplate.ConstraintSizeTemplate.b((Long)o);
            case 13: return DivWrapContentSizeTemplate.ConstraintSizeTemplate.a((Long)o);
            case 14: return IntegerVariable.b((String)o);
            case 15: return IntegerVariable.a((String)o);
            case 16: return NumberVariable.b((String)o);
            case 17: return NumberVariable.a((String)o);
            case 18: return StrVariable.b((String)o);
            case 19: return StrVariable.a((String)o);
            case 20: return UrlVariable.a((String)o);
            default: return UrlVariable.b((String)o);
        }
    }

    @Override
    public final void onFailure(Exception exception) {
        switch (this.caseIndex) {
            case 22: MainActivity.onSnapshotOpenError(exception); return;
            case 23: MainActivity.onSaveOpenError(exception); return;
            // An instance built with a value index such as 0 or 21 also lands here if it is
            // attached as a failure listener.
            default: MainActivity.onLeaderboardError(exception); return;
        }
    }

    @Override
    public final void onInitializationCompleted() {
        // Runs the same call whatever the index.
        MainActivity.initNoop();
    }
}
