/*
 * Selects, by an index given to the constructor, one match-parent-size, pager or pager-template
 * check and applies it to a value during validation. Value indices go to isValid(Object), which
 * casts to Double, Long or String, and list indices go to isValid(List). The two switches share no
 * index and together cover 0 to 27. Index 28 reaches both defaults.
 */
package app.validation;

import com.yandex.div.internal.parser.ListValidator;
import com.yandex.div.internal.parser.ValueValidator;
import com.yandex.div2.DivMatchParentSize;
import com.yandex.div2.DivMatchParentSizeTemplate;
import com.yandex.div2.DivPager;
import com.yandex.div2.DivPagerTemplate;

import java.util.List;

public final class LevelState implements ValueValidator, ListValidator {
    // Selects which check this instance delegates to.
    public final int caseIndex;

    /**
     * The index is stored unchecked, and any int outside the named cases behaves exactly like 28
     * in both methods.
     */
    public LevelState(int caseIndex) {
        this.caseIndex = caseIndex;
    }

    @Override
    public final boolean isValid(Object o) {
        switch (this.caseIndex) {
            case 0: return DivMatchParentSize.b((Double)o);
            case 1: return DivMatchParentSize.a((Double)o);
            case 2: return DivMatchParentSizeTemplate.b((Double)o);
            case 3: return DivMatchParentSizeTemplate.a((Double)o);
            case 4: return DivPager.d((Double)o);
            case 5: return DivPager.f((String)o);
            case 7: return DivPager.i((Long)o);
            case 8: return DivPager.p((Long)o);
            case 13: return DivPager.a((Double)o);
            case 15: return DivPager.k((Long)o);
            case 16: return DivPager.h((Long)o);
            case 17: return DivPager.o((Long)o);
            case 18: return DivPager.c((Long)o);
            case 21: return DivPager.e((String)o);
            case 22: return DivPagerTemplate.q((Double)o);
            case 25: return DivPagerTemplate.z((String)o);
            case 26: return DivPagerTemplate.e((String)o);
            // Also taken by list indices such as 6, which then require a Long.
            default: return DivPagerTemplate.k((Long)o);
        }
    }

    @Override
    public final boolean isValid(List list) {
        switch (this.caseIndex) {
            case 6: return DivPager.q(list);
            case 9: return DivPager.m(list);
            case 10: return DivPager.j(list);
            case 11: return DivPager.r(list);
            case 12: return DivPager.g(list);
            case 14: return DivPager.n(list);
            case 19: return DivPager.l(list);
            case 20: return DivPager.b(list);
            case 23: return DivPagerTemplate.g(list);
            case 24: return DivPagerTemplate.d(list);
            case 27: return DivPagerTemplate.x(list);
            // Also taken by value indices such as 0.
            default: return DivPagerTemplate.u(list);
        }
    }
}
