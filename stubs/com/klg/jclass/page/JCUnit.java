/*
 * Plain stand-in for the commercial page-layout library (package com.klg.jclass.page), which is
 * not available here. Only the members this program calls exist.
 */
package com.klg.jclass.page;

import java.util.ArrayList;
import java.util.List;

/**
 * A unit of length, kept as its size in points (1/72 inch).
 */
public class JCUnit {
    public static final JCUnit INCHES = new JCUnit(72.0);

    final double points;

    private JCUnit(double points) {
        this.points = points;
    }

    public static List<Measure> doublesToMeasures(JCUnit unit, double[] values) {
        List<Measure> list = new ArrayList<Measure>();
        for (double v : values)
            list.add(new Measure(unit, v));
        return list;
    }

    /**
     * A length in a unit.
     */
    public static class Measure {
        private final JCUnit unit;
        private final double value;

        public Measure(JCUnit unit, double value) {
            this.unit = unit;
            this.value = value;
        }

        public double getAs(JCUnit other) {
            return value * unit.points / other.points;
        }

        double points() {
            return value * unit.points;
        }
    }
}
