/*
 * Double-precision vector record, a segment-versus-box test and a meter that spaces events twenty
 * time units apart.
 */
package com.lanlanex.mod.tech;

public final class BeamMath {
    private BeamMath() {
    }

    public record V(double x, double y, double z) {
        public V add(V other) {
            return new V(x + other.x, y + other.y, z + other.z);
        }

        public V sub(V other) {
            return new V(x - other.x, y - other.y, z - other.z);
        }

        public V scale(double factor) {
            return new V(x * factor, y * factor, z * factor);
        }

        public double dot(V other) {
            return (x * other.x) + (y * other.y) + (z * other.z);
        }

        public double length() {
            return Math.sqrt(dot(this));
        }

        public V unit() {
            double length = length();
            // A near-zero vector has no direction, so it returns +Z instead of dividing by almost
            // zero.
            return length < 1.0E-9 ? new V(0, 0, 1) : scale(1 / length);
        }

        public V cross(V other) {
            return new V((y * other.z) - (z * other.y), (z * other.x) - (x * other.z), (x * other.y) - (y * other.x));
        }

        public double distance(V other) {
            return sub(other).length();
        }
    }

    /**
     * Slab test that clips the segment parameter t from [0,1] against each axis pair of planes and
     * returns the entry t. It returns 0 when from is already inside and +infinity on a miss.
     * Example: from (0,0,0) to (10,0,0) against x 2..4 and y, z -1..1 gives t 0.2 to 0.4 on x, so
     * it returns 0.2.
     */
    public static double intersect(V from, V to, V min, V max) {
        double[] origin = {from.x, from.y, from.z};
        double[] direction = {to.x - from.x, to.y - from.y, to.z - from.z};
        double[] minimum = {min.x, min.y, min.z};
        double[] maximum = {max.x, max.y, max.z};
        double entry = 0, exit = 1;
        for (int axis = 0; axis < 3; axis++) {
            // A segment parallel to this axis can hit only if its origin already lies between the
            // two planes.
            if (Math.abs(direction[axis]) < 1.0E-12) {
                if (origin[axis] < minimum[axis] || origin[axis] > maximum[axis]) return Double.POSITIVE_INFINITY;
            } else {
                double first = (minimum[axis] - origin[axis]) / direction[axis];
                double second = (maximum[axis] - origin[axis]) / direction[axis];
                // min and max order the two plane hits, so a negative direction is handled the
                // same way as a positive one.
                entry = Math.max(entry, Math.min(first, second));
                exit = Math.min(exit, Math.max(first, second));
                if (entry > exit) return Double.POSITIVE_INFINITY;
            }
        }
        return entry;
    }

    public static final class Meter {
        /**
         * Starting at Long.MIN_VALUE makes the first due call true for any time.
         */
        private long nextPayment = Long.MIN_VALUE;
        public boolean due(long time) {
            return time >= nextPayment;
        }
        public void paid(long time) {
            // For example, paid(100) keeps due false until time 120.
            nextPayment = time + 20L;
        }
    }
}
