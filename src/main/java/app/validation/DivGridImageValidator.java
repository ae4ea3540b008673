/*
 * Wraps one grid or image check behind the div parser's validator interfaces, chosen by an index
 * fixed at construction. isValid(Object) serves the indices whose check takes a Double, Long or
 * String, and isValid(List) serves those whose check takes the whole list. Together the two
 * switches name every index from 0 to 27, and each index appears in only one of them.
 */
package app.validation;

import com.yandex.div.internal.parser.ListValidator;
import com.yandex.div.internal.parser.ValueValidator;
import com.yandex.div2.DivGridTemplate;
import com.yandex.div2.DivImage;

import java.util.List;

public final class DivGridImageValidator implements ListValidator, ValueValidator {
    // Selects which check this instance delegates to.
    public final int caseIndex;

    public DivGridImageValidator(int caseIndex) {
        this.caseIndex = caseIndex;
    }

    /**
     * Each cast throws ClassCastException when the value has another boxed type, such as a Long
     * reaching case 4.
     */
    @Override
    public final boolean isValid(Object o) {
        switch (this.caseIndex) {
            case 4: return DivGridTemplate.m((Double)o);
            case 7: return DivGridTemplate.F((Double)o);
            case 10: return DivGridTemplate.u((Long)o);
            case 11: return DivGridTemplate.C((Long)o);
            case 12: return DivGridTemplate.t((Long)o);
            case 13: return DivGridTemplate.B((Long)o);
            case 15: return DivImage.k((String)o);
            case 16: return DivImage.t((String)o);
            case 18: return DivImage.p((String)o);
            case 19: return DivImage.r((String)o);
            case 20: return DivImage.b((Long)o);
            case 21: return DivImage.q((Long)o);
            case 25: return DivImage.d((Double)o);
            case 27: return DivImage.m((Double)o);
            // Any index not named above lands here, including list indices like 0 and anything
            // above 27, so the value must then be a Long.
            default: return DivImage.e((Long)o);
        }
    }

    @Override
    public final boolean isValid(List list) {
        switch (this.caseIndex) {
            case 0: return DivGridTemplate.z(list);
            case 1: return DivGridTemplate.d(list);
            case 2: return DivGridTemplate.e(list);
            case 3: return DivGridTemplate.p(list);
            case 5: return DivGridTemplate.h(list);
            case 6: return DivGridTemplate.A(list);
            case 8: return DivGridTemplate.n(list);
            case 9: return DivGridTemplate.y(list);
            case 14: return DivImage.i(list);
            case 17: return DivImage.n(list);
            case 22: return DivImage.o(list);
            case 23: return DivImage.s(list);
            case 24: return DivImage.h(list);
            case 26: return DivImage.f(list);
            default: return DivImage.g(list);
        }
    }
}
