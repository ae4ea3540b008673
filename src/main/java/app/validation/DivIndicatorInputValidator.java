/*
 * Dispatches to one indicator, indicator-template or input check according to an index fixed when
 * the instance is built. isValid(Object) handles indices whose check takes a String, Double or
 * Long, casting first, and isValid(List) handles the list checks. The two switches split 0 to 27
 * between them. Index 28, or any other index, goes to both defaults.
 */
package app.validation;

import com.yandex.div.internal.parser.ListValidator;
import com.yandex.div.internal.parser.ValueValidator;
import com.yandex.div2.DivIndicator;
import com.yandex.div2.DivIndicatorTemplate;
import com.yandex.div2.DivInput;

import java.util.List;

public final class DivIndicatorInputValidator implements ListValidator, ValueValidator {
    // Selects which check this instance delegates to.
    public final int caseIndex;

    public DivIndicatorInputValidator(int caseIndex) {
        this.caseIndex = caseIndex;
    }
    @Override
    public final boolean isValid(Object o) {
        switch (this.caseIndex) {
            case 2: return DivIndicator.r((String)o);
            case 3: return DivIndicatorTemplate.b((Double)o);
            case 6: return DivIndicatorTemplate.d((String)o);
            case 7: return DivIndicatorTemplate.q((String)o);
            case 8: return DivIndicatorTemplate.o((Double)o);
            case 9: return DivIndicatorTemplate.u((Double)o);
            case 10: return DivIndicatorTemplate.v((Long)o);
            case 11: return DivIndicatorTemplate.s((Long)o);
            case 14: return DivIndicatorTemplate.k((Double)o);
            case 21: return DivIndicatorTemplate.y((Double)o);
            case 22: return DivIndicatorTemplate.j((Double)o);
            case 25: return DivIndicatorTemplate.e((Long)o);
            case 26: return DivIndicatorTemplate.a((Long)o);
            // The only input check here sits on the default, so every index not named above, list
            // indices like 0 included, is treated as a Double and throws ClassCastException for a
            // Long or String.
            default: return DivInput.k((Double)o);
        }
    }

    @Override
    public final boolean isValid(List list) {
        switch (this.caseIndex) {
            case 0: return DivIndicator.s(list);
            case 1: return DivIndicator.j(list);
            case 4: return DivIndicatorTemplate.n(list);
            case 5: return DivIndicatorTemplate.p(list);
            case 12: return DivIndicatorTemplate.i(list);
            case 13: return DivIndicatorTemplate.m(list);
            case 15: return DivIndicatorTemplate.l(list);
            case 16: return DivIndicatorTemplate.t(list);
            case 17: return DivIndicatorTemplate.w(list);
            case 18: return DivIndicatorTemplate.z(list);
            case 19: return DivIndicatorTemplate.x(list);
            case 20: return DivIndicatorTemplate.f(list);
            case 23: return DivIndicatorTemplate.g(list);
            case 24: return DivIndicatorTemplate.h(list);
            case 27: return DivIndicatorTemplate.r(list);
            // Reached by value indices such as 2, by 28 and by any out-of-range index.
            default: return DivIndicatorTemplate.c(list);
        }
    }
}
