/*
 * Exposes single input-template checks through the div parser's value and list validator
 * interfaces, with the check chosen by a constructor index. isValid(Object) covers 0 to 12, 15, 16
 * and 27, casting to Long, String or Double before forwarding. isValid(List) covers 13, 14 and 17
 * to 26. Index 28 falls to both defaults.
 */
package app.validation;

import com.yandex.div.internal.parser.ListValidator;
import com.yandex.div.internal.parser.ValueValidator;
import com.yandex.div2.DivInputTemplate;

import java.util.List;

public final class DivInputTemplateValidator implements ValueValidator, ListValidator {
    // Selects which check this instance delegates to.
    public final int caseIndex;

    public DivInputTemplateValidator(int caseIndex) {
        this.caseIndex = caseIndex;
    }

    @Override
    public final boolean isValid(Object o) {
        switch (this.caseIndex) {
            case 0: return DivInputTemplate.x((Long)o);
            case 1: return DivInputTemplate.w((Long)o);
            case 2: return DivInputTemplate.n((String)o);
            case 3: return DivInputTemplate.y((String)o);
            case 4: return DivInputTemplate.v((String)o);
            case 5: return DivInputTemplate.i((String)o);
            case 6: return DivInputTemplate.G((Long)o);
            case 7: return DivInputTemplate.q((Long)o);
            // Case 8 is the only Double in this switch; passing a Long here throws
            // ClassCastException.
            case 8: return DivInputTemplate.o((Double)o);
            case 9: return DivInputTemplate.e((Long)o);
            case 10: return DivInputTemplate.m((Long)o);
            case 11: return DivInputTemplate.p((Long)o);
            case 12: return DivInputTemplate.B((Long)o);
            case 15: return DivInputTemplate.d((String)o);
            case 16: return DivInputTemplate.g((String)o);
            case 27: return DivInputTemplate.H((Long)o);
            // Takes 28, list indices such as 13 and any unexpected index, all as a Long.
            default: return DivInputTemplate.r((Long)o);
        }
    }

    @Override
    public final boolean isValid(List list) {
        switch (this.caseIndex) {
            case 13: return DivInputTemplate.f(list);
            case 14: return DivInputTemplate.D(list);
            case 17: return DivInputTemplate.s(list);
            case 18: return DivInputTemplate.a(list);
            case 19: return DivInputTemplate.E(list);
            case 20: return DivInputTemplate.z(list);
            case 21: return DivInputTemplate.j(list);
            case 22: return DivInputTemplate.b(list);
            case 23: return DivInputTemplate.J(list);
            case 24: return DivInputTemplate.h(list);
            case 25: return DivInputTemplate.A(list);
            case 26: return DivInputTemplate.k(list);
            // Takes 28, value indices such as 0 and any unexpected index.
            default: return DivInputTemplate.t(list);
        }
    }
}
