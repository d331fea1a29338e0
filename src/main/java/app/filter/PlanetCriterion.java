/*
 * Tests whether a planet of the current chart stands in the sign named by the criteria, returning
 * the criterion's included value on a hit and its negated value otherwise. When the criteria's
 * planet is not in the chart, a hit by any chart planet counts instead.
 */
package app.filter;

import app.data.ZodiacSign;
import com.pelnedor.astrotab.core.zodiac.Planet;
import com.pelnedor.astrotab.core.zodiac.ZodiaCompute;

/**
 * @see Criterion
 */
public final class PlanetCriterion extends Criterion{

    public PlanetCriterion(Criteria criteria) {
        super(criteria);
    }

    @Override
    public final boolean matches() {
      final ZodiaCompute.ComputeResult chart = this.chart;
      Planet planet = chart.getPlanets().findPlanet(criteria.planet);
      if (planet == null) {
        Planet[] array = chart.getPlanets().toArray(new Planet[0]);
        ZodiacSign sign = criteria.sign;
        // Throws a NullPointerException here if the criteria holds no sign, before the planets are
        // scanned.
        sign.getClass();
        for (final Planet p : array) {
            if (p.isInSigns(sign)) {
                return included;
            }
        }
      } else {
        // Builds a sign from the planet's own sign index so its sign indices can be compared with
        // the single sign of the criteria.
        ZodiacSign zodiacSign = new ZodiacSign(planet.getSignIndex(), null, false);
        int singleSign = criteria.sign.singleSign();
        int[] numArray = zodiacSign.signIndices;
        boolean flag = false;
        int num = 0;
        while (true)
        {
          if (num >= numArray.length)
            break;
          if (numArray[num] == singleSign)
          {
            flag = true;
            break;
          }
          ++num;
        }
        if (flag)
          return included;
        ZodiacSign sign = criteria.sign;
        // Uses -1 in place of a symbol when the criteria sign holds more than one symbol index.
        int symbol = sign.symbolIndices.length > 1 ? -1 : sign.symbolIndices[0];
        for (int i = 0; i < zodiacSign.symbolIndices.length; ++i)
          if (zodiacSign.symbolIndices[i] == symbol)
            return included;
      }
      return negated;
    }
  }
