/*
 * Checks whether the criteria planet lies in the criteria house. A hit returns included and
 * anything else returns negated.
 */
package app.filter;

import com.pelnedor.astrotab.core.zodiac.Planet;
import com.pelnedor.astrotab.core.zodiac.ZodiaCompute;

/**
 * house criteria
 */
public final class HouseCriteria extends Criterion {

    public HouseCriteria(final Criteria criteria) {
        super(criteria);
    }

    @Override
    public final boolean matches() {
        final Planet planet = super.chart.getPlanets().findPlanet(super.criteria.planet);

        // When the chart has no such planet, the test becomes whether the house holds any of the
        // chart's planets. House numbers start at 1, so house 1 is list index 0.
        if (planet == null) {
            final Planet[] planetsFrom = super.chart.getPlanets().toArray(new Planet[0]);
            if (!super.astroMode.isDualChartMode()) {
                if (super.chart.getHouses().get(super.criteria.house.mHouseNumber - 1).hasPlanet(planetsFrom)) {
                    return super.included;
                }
            } else {
                // In dual chart mode, houses come from the builder's natal result, not from the
                // current chart.
                final ZodiaCompute.ComputeResult natalChart = ZodiaCompute.ComputeBuilder.getBuilder(false).primaryResult;
                if (natalChart.getHouses().get(super.criteria.house.mHouseNumber - 1).hasPlanet(planetsFrom)) {
                    return super.included;
                }
            }
        } else {
            if (!super.astroMode.isDualChartMode()) {
                // The planet's house position is rounded down, so 4.7 counts as house 4.
                if (Math.floor(planet.getHouse()) == super.criteria.house.mHouseNumber) {
                    return super.included;
                }
            } else {
                final ZodiaCompute.ComputeResult natalChart = ZodiaCompute.ComputeBuilder.getBuilder(false).primaryResult;
                if (natalChart.getHouses().get(super.criteria.house.mHouseNumber - 1).hasPlanet(planet)) {
                    return super.included;
                }
            }
        }
        return super.negated;
    }

}
