/*
 * Routes each instance, through a constructor index, to one input or input-template check. Most
 * indices take a scalar through isValid(Object) and are cast to Long, String or Double: 0 to 11,
 * 13, 14, 20, 21 and 24 to 28. Only 12, 15 to 19 and 22 take a list. Index 23 appears in neither
 * switch.
 */
package app.validation;

import com.yandex.div.internal.parser.ListValidator;
import com.yandex.div.internal.parser.ValueValidator;
import com.yandex.div2.DivInput;
import com.yandex.div2.DivInputTemplate;

import java.util.List;

public final class DivInputValidator implements ValueValidator, ListValidator {
    // Selects which check this instance delegates to.
    public final int caseIndex;

    public DivInputValidator(int caseIndex) {
        this.caseIndex = caseIndex;
    }

    @Override
    public final boolean isValid(Object o) {
        switch (this.caseIndex) {
            case 0: return DivInput.m((Long)o);
            case 1: return DivInput.j((String)o);
            case 2: return DivInput.p((String)o);
            case 3: return DivInput.B((String)o);
            case 4: return DivInput.u((String)o);
            case 5: return DivInput.h((Long)o);
            case 6: return DivInput.e((Long)o);
            case 7: return DivInput.t((Long)o);
            case 8: return DivInput.x((Long)o);
            case 9: return DivInput.s((Long)o);
            case 10: return DivInput.v((Double)o);
            case 11: return DivInput.q((Long)o);
            case 13: return DivInput.f((String)o);
            case 14: return DivInput.n((String)o);
            case 20: return DivInput.a((Long)o);
            case 21: return DivInput.c((Long)o);
            case 24: return DivInput.i((String)o);
            case 25: return DivInput.z((String)o);
            case 26: return DivInput.b((Long)o);
            // Cases 27, 28 and the default switch from input checks to input-template checks, and
            // 10 and 27 are the only Double casts.
            case 27: return DivInputTemplate.F((Double)o);
            case 28: return DivInputTemplate.C((String)o);
            // Index 23, list indices and unknown indices arrive here and are cast to String.
            default: return DivInputTemplate.l((String)o);
        }
    }

    @Override
    public final boolean isValid(List list) {
        switch (this.caseIndex) {
            case 12: return DivInput.o(list);
            case 15: return DivInput.g(list);
            case 16: return DivInput.A(list);
            case 17: return DivInput.w(list);
            case 18: return DivInput.l(list);
            case 19: return DivInput.y(list);
            case 22: return DivInput.d(list);
            default: return DivInput.r(list);
        }
    }
}
