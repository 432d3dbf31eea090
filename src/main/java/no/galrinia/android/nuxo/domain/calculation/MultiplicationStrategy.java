/*
 * Solves a three-number equation by checking whether the product of the first two numbers equals
 * the third.
 */
package no.galrinia.android.nuxo.domain.calculation;

import java.util.List;

public class MultiplicationStrategy implements CalculationStrategy {

    @Override
    public boolean isSolved(List<Integer> calculation) {
        return calculation.get(0) * calculation.get(1) == calculation.get(2);
    }
}
