/*
 * Forwards a value to one of several image, image-background or image-template checks, picked by a
 * fixed index. Only ten indices reach checks through isValid(Object), which casts to Long, Double
 * or String. The other indices from 1 to 28 are list checks in isValid(List). Index 27 appears in
 * neither switch and ends in both defaults.
 */
package app.validation;

import com.yandex.div.internal.parser.ListValidator;
import com.yandex.div.internal.parser.ValueValidator;
import com.yandex.div2.DivImage;
import com.yandex.div2.DivImageBackground;
import com.yandex.div2.DivImageBackgroundTemplate;
import com.yandex.div2.DivImageTemplate;

import java.util.List;

public final class DivImageValidator implements ValueValidator, ListValidator {
    // Selects which check this instance delegates to.
    public final int caseIndex;

    public DivImageValidator(int caseIndex) {
        this.caseIndex = caseIndex;
    }

    @Override
    public final boolean isValid(Object o) {
        // The cast type follows the index: Long for 0, 26 and the default, Double for 5, 6, 8 and
        // 9, and String for 19, 20, 24 and 25.
        switch (this.caseIndex) {
            case 0: return DivImage.c((Long)o);
            case 5: return DivImageBackground.b((Double)o);
            case 6: return DivImageBackground.c((Double)o);
            case 8: return DivImageBackgroundTemplate.d((Double)o);
            case 9: return DivImageBackgroundTemplate.b((Double)o);
            case 19: return DivImageTemplate.C((String)o);
            case 20: return DivImageTemplate.D((String)o);
            case 24: return DivImageTemplate.n((String)o);
            case 25: return DivImageTemplate.s((String)o);
            case 26: return DivImageTemplate.l((Long)o);
            // List indices reaching this method, such as 1, and index 27 end here and need a Long.
            default: return DivImageTemplate.f((Long)o);
        }
    }

    @Override
    public final boolean isValid(List list) {
        switch (this.caseIndex) {
            case 1: return DivImage.u(list);
            case 2: return DivImage.a(list);
            case 3: return DivImage.j(list);
            case 4: return DivImage.l(list);
            case 7: return DivImageBackground.a(list);
            case 10: return DivImageBackgroundTemplate.c(list);
            case 11: return DivImageBackgroundTemplate.a(list);
            case 12: return DivImageTemplate.v(list);
            case 13: return DivImageTemplate.w(list);
            case 14: return DivImageTemplate.E(list);
            case 15: return DivImageTemplate.j(list);
            case 16: return DivImageTemplate.i(list);
            case 17: return DivImageTemplate.b(list);
            case 18: return DivImageTemplate.x(list);
            case 21: return DivImageTemplate.p(list);
            case 22: return DivImageTemplate.h(list);
            case 23: return DivImageTemplate.g(list);
            case 28: return DivImageTemplate.F(list);
            // Any index missing above arrives here, including value indices such as 0 and index
            // 27.
            default: return DivImageTemplate.m(list);
        }
    }
}
