package no.galrinia.android.nuxo.domain.calculation;

import java.util.List;

public class DivisionStrategy implements CalculationStrategy {

    @Override
    public boolean isSolved(List<Integer> calculation) {
        // make sure that we get float and not int
        double result = ((float) calculation.get(0) / calculation.get(1));
        // Solved only when the division leaves no remainder, so 7 / 2 = 3 fails while 6 / 3 = 2
        // passes.
        boolean isInteger = calculation.get(0) % calculation.get(1) == 0;
        // The float quotient is compared with the expected result as a float, for example 6 / 3
        // gives 2.0, which equals 2.0.
        return isInteger && result == (float) calculation.get(2);
    }
}
