/*
 * Common check that a list of two operands and a result forms a correct equation.
 */
package no.galrinia.android.nuxo.domain.calculation;

import java.util.List;

public interface CalculationStrategy {

    public boolean isSolved(List<Integer> calculation);
}
