/*
 * Picks one input-template, validator-expression, validator-regex or linear-gradient check per
 * instance by a constructor index and applies it to the value being validated. Most indices are
 * scalar and go through isValid(Object): 3 to 22 take a String, while 23, 24 and 26 take a Long.
 * Only 0 to 2, 25 and 28 are list checks in isValid(List). Index 27 is named nowhere and reaches
 * both defaults.
 */
package app.validation;

import com.yandex.div.internal.parser.ListValidator;
import com.yandex.div.internal.parser.ValueValidator;
import com.yandex.div2.DivInputTemplate;
import com.yandex.div2.DivInputValidatorExpression;
import com.yandex.div2.DivInputValidatorExpressionTemplate;
import com.yandex.div2.DivInputValidatorRegex;
import com.yandex.div2.DivInputValidatorRegexTemplate;
import com.yandex.div2.DivLinearGradient;
import com.yandex.div2.DivLinearGradientTemplate;

import java.util.List;

public final class DivInputRegexValidator implements ListValidator, ValueValidator {
    // Selects which check this instance delegates to.
    public final int caseIndex;

    /**
     * Any int is accepted, and the meaning of an index is fixed only by the two switches below, so
     * changing a case label changes which check an instance with that index runs.
     */
    public DivInputRegexValidator(int caseIndex) {
        this.caseIndex = caseIndex;
    }

    @Override
    public final boolean isValid(Object o) {
        switch (this.caseIndex) {
            case 3: return DivInputValidatorExpression.c((String)o);
            case 4: return DivInputValidatorExpression.a((String)o);
            case 5: return DivInputValidatorExpression.d((String)o);
            case 6: return DivInputValidatorExpression.b((String)o);
            case 7: return DivInputValidatorExpressionTemplate.d((String)o);
            case 8: return DivInputValidatorExpressionTemplate.a((String)o);
            case 9: return DivInputValidatorExpressionTemplate.b((String)o);
            case 10: return DivInputValidatorExpressionTemplate.c((String)o);
            case 11: return DivInputValidatorRegex.d((String)o);
            case 12: return DivInputValidatorRegex.b((String)o);
            case 13: return DivInputValidatorRegex.c((String)o);
            case 14: return DivInputValidatorRegex.a((String)o);
            case 15: return DivInputValidatorRegex.f((String)o);
            case 16: return DivInputValidatorRegex.e((String)o);
            case 17: return DivInputValidatorRegexTemplate.d((String)o);
            case 18: return DivInputValidatorRegexTemplate.f((String)o);
            case 19: return DivInputValidatorRegexTemplate.b((String)o);
            case 20: return DivInputValidatorRegexTemplate.c((String)o);
            case 21: return DivInputValidatorRegexTemplate.a((String)o);
            case 22: return DivInputValidatorRegexTemplate.e((String)o);
            case 23: return DivLinearGradient.b((Long)o);
            case 24: return DivLinearGradient.a((Long)o);
            case 26: return DivLinearGradientTemplate.d((Long)o);
            // List indices 0 to 2, 25 and 28, plus 27 and anything out of range, end here and need
            // a Long.
            default: return DivLinearGradientTemplate.c((Long)o);
        }
    }

    @Override
    public final boolean isValid(List list) {
        switch (this.caseIndex) {
            case 0: return DivInputTemplate.u(list);
            case 1: return DivInputTemplate.I(list);
            case 2: return DivInputTemplate.c(list);
            case 25: return DivLinearGradient.c(list);
            case 28: return DivLinearGradientTemplate.b(list);
            // Catches 27, every value index from 3 to 24 and 26, and out-of-range indices.
            default: return DivLinearGradientTemplate.a(list);
        }
    }
}
