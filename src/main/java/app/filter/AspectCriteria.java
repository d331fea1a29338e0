/*
 * Decides whether the current chart has an aspect between the two planets of the criteria's
 * aspect. It reads the transit aspects in dual chart mode and the natal aspects otherwise. A hit
 * returns included and no hit returns negated, so a negated criterion passes only when no such
 * aspect exists.
 */
package app.filter;

import com.pelnedor.astrotab.core.zodiac.Aspect;
import com.pelnedor.astrotab.core.zodiac.Planet;
import com.pelnedor.astrotab.core.zodiac.ZodiaCompute;

import java.util.AbstractCollection;

/**
 * Aspect criterion: matches when the chart holds the wanted aspect
 * between the two planets of the criteria.
 */
public final class AspectCriteria extends Criterion {

    public AspectCriteria(final Criteria criteria) {
        super(criteria);
    }

    @Override
    public final boolean matches() {
        final ZodiaCompute.ComputeResult currentChart = super.chart;
        final Aspect wanted = super.criteria.aspect;

        final Planet p1 = wanted.firstPlanet;
        final Planet p2 = wanted.secondPlanet;

        final AbstractCollection<Aspect> chartAspects;
        if (super.astroMode.isDualChartMode()) {
            chartAspects = currentChart.getTransitAspects();
        } else {
            chartAspects = currentChart.getNatalAspects();
        }

        // Types 15 and 16 match any chart aspect whose category equals that value. Type 18 matches
        // any aspect at all between the two planets. Every other type must equal the chart
        // aspect's type exactly.
        switch (super.criteria.aspect.type) {
            case 15:
                for (final Aspect hardAspect : chartAspects) {
                    if (hardAspect.category == 15 && hardAspect.connects(p1, p2)) {
                        return super.included;
                    }
                }
                break;
            case 16:
                for (final Aspect softAspect : chartAspects) {
                    if (softAspect.category == 16 && softAspect.connects(p1, p2)) {
                        return super.included;
                    }
                }
                break;
            case 18:
                for (final Aspect anyAspect : chartAspects) {
                    if (anyAspect.connects(p1, p2)) {
                        return super.included;
                    }
                }
                break;
            default:
                for (final Aspect aspect : chartAspects) {
                    if (aspect.type == super.criteria.aspect.type && aspect.connects(p1, p2)) {
                        return super.included;
                    }
                }
                break;
        }

        // Reached when no chart aspect links p1 and p2 in the wanted way.
        return super.negated;
    }

}
