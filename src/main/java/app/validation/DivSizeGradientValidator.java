/*
 * Maps a constructor index to one pager-template, percentage-size, phone-input-mask,
 * radial-gradient or scale-transition check and feeds it the value under validation. Scalar checks
 * live in isValid(Object), which casts to Long, Double or String, and list checks live in
 * isValid(List). The named indices cover 0 to 27 without overlap, leaving 28 and anything else to
 * the defaults.
 */
package app.validation;

import com.yandex.div.internal.parser.ListValidator;
import com.yandex.div.internal.parser.ValueValidator;
import com.yandex.div2.DivPagerTemplate;
import com.yandex.div2.DivPercentageSize;
import com.yandex.div2.DivPercentageSizeTemplate;
import com.yandex.div2.DivPhoneInputMask;
import com.yandex.div2.DivPhoneInputMaskTemplate;
import com.yandex.div2.DivRadialGradient;
import com.yandex.div2.DivRadialGradientTemplate;
import com.yandex.div2.DivScaleTransition;

import java.util.List;

public final class DivSizeGradientValidator implements ValueValidator, ListValidator {
    // Selects which check this instance delegates to.
    public final int caseIndex;

    public DivSizeGradientValidator(int caseIndex) {
        this.caseIndex = caseIndex;
    }

    @Override
    public final boolean isValid(Object o) {
        // Double is expected for 3 and 18 to 21, String for 22 to 25, and Long for the rest,
        // including the default.
        switch (this.caseIndex) {
            case 0: return DivPagerTemplate.c((Long)o);
            case 3: return DivPagerTemplate.a((Double)o);
            case 12: return DivPagerTemplate.n((Long)o);
            case 13: return DivPagerTemplate.f((Long)o);
            case 14: return DivPagerTemplate.r((Long)o);
            case 15: return DivPagerTemplate.h((Long)o);
            case 18: return DivPercentageSize.a((Double)o);
            case 19: return DivPercentageSize.b((Double)o);
            case 20: return DivPercentageSizeTemplate.a((Double)o);
            case 21: return DivPercentageSizeTemplate.b((Double)o);
            case 22: return DivPhoneInputMask.a((String)o);
            case 23: return DivPhoneInputMask.b((String)o);
            case 24: return DivPhoneInputMaskTemplate.a((String)o);
            case 25: return DivPhoneInputMaskTemplate.b((String)o);
            // The scale-transition check is reached only through this default, so 28 and any list
            // index such as 1 also cast to Long here.
            default: return DivScaleTransition.i((Long)o);
        }
    }

    @Override
    public final boolean isValid(List list) {
        switch (this.caseIndex) {
            case 1: return DivPagerTemplate.l(list);
            case 2: return DivPagerTemplate.o(list);
            case 4: return DivPagerTemplate.j(list);
            case 5: return DivPagerTemplate.y(list);
            case 6: return DivPagerTemplate.i(list);
            case 7: return DivPagerTemplate.s(list);
            case 8: return DivPagerTemplate.t(list);
            case 9: return DivPagerTemplate.w(list);
            case 10: return DivPagerTemplate.m(list);
            case 11: return DivPagerTemplate.p(list);
            case 16: return DivPagerTemplate.v(list);
            case 17: return DivPagerTemplate.b(list);
            case 26: return DivRadialGradient.a(list);
            case 27: return DivRadialGradientTemplate.a(list);
            // Value indices like 0, plus 28 and out-of-range indices, reach this branch.
            default: return DivRadialGradientTemplate.b(list);
        }
    }
}
