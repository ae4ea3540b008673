/*
 * Selects one image-template or indicator check per instance, from an index set in the
 * constructor, and passes the value under validation straight to it. Scalar indices go through
 * isValid(Object), which first casts to Double, Long or String. List indices go through
 * isValid(List). Index 27 is named in neither switch, so it reaches both defaults.
 */
package app.validation;

import com.yandex.div.internal.parser.ListValidator;
import com.yandex.div.internal.parser.ValueValidator;
import com.yandex.div2.DivImageTemplate;
import com.yandex.div2.DivIndicator;

import java.util.List;

public final class DivImageIndicatorValidator implements ListValidator, ValueValidator {
    // Selects which check this instance delegates to.
    public final int caseIndex;

    /**
     * No range check is made here; an unexpected index only shows up when a default branch casts
     * or forwards the input.
     */
    public DivImageIndicatorValidator(int caseIndex) {
        this.caseIndex = caseIndex;
    }

    @Override
    public final boolean isValid(Object o) {
        switch (this.caseIndex) {
            case 4: return DivImageTemplate.u((Double)o);
            case 7: return DivImageTemplate.t((Double)o);
            case 10: return DivImageTemplate.A((Long)o);
            case 11: return DivImageTemplate.d((Long)o);
            case 14: return DivIndicator.o((Double)o);
            case 15: return DivIndicator.f((String)o);
            case 16: return DivIndicator.k((Double)o);
            case 17: return DivIndicator.l((Double)o);
            case 18: return DivIndicator.b((Long)o);
            case 19: return DivIndicator.e((Long)o);
            case 24: return DivIndicator.m((Double)o);
            case 25: return DivIndicator.d((Double)o);
            case 26: return DivIndicator.g((Double)o);
            case 28: return DivIndicator.q((Long)o);
            // Reached by list indices such as 0, by 27 and by any index above 28; the input must
            // be a Long or the cast fails.
            default: return DivIndicator.c((Long)o);
        }
    }

    @Override
    public final boolean isValid(List list) {
        switch (this.caseIndex) {
            case 0: return DivImageTemplate.a(list);
            case 1: return DivImageTemplate.z(list);
            case 2: return DivImageTemplate.o(list);
            case 3: return DivImageTemplate.q(list);
            case 5: return DivImageTemplate.c(list);
            case 6: return DivImageTemplate.e(list);
            case 8: return DivImageTemplate.r(list);
            case 9: return DivImageTemplate.y(list);
            case 12: return DivImageTemplate.k(list);
            case 13: return DivImageTemplate.B(list);
            case 20: return DivIndicator.h(list);
            case 21: return DivIndicator.n(list);
            case 22: return DivIndicator.p(list);
            case 23: return DivIndicator.a(list);
            default: return DivIndicator.i(list);
        }
    }
}
