/*
 * Decides whether a three-number equation is solved for a chosen operator by picking the matching
 * strategy and delegating to it. isSolved calls isComplete first, so a null operator or a list
 * without exactly three numbers yields false before any arithmetic runs.
 */
package no.galrinia.android.nuxo.domain.calculation;

import java.util.List;

import no.galrinia.android.nuxo.domain.Operator;

public class Equation {

    /**
     * A new strategy object is created on every call, and the result stays false unless one of the
     * four cases matches.
     */
    public static boolean isSolved(Operator operator, List<Integer> numbers) {
        boolean solved = false;
        if (isComplete(operator, numbers)) {
            switch (operator) {
                case ADDITION:
                    solved = new AdditionStrategy().isSolved(numbers);
                    break;
                case SUBTRACTION:
                    solved = new SubtractionStrategy().isSolved(numbers);
                    break;
                case MULTIPLICATION:
                    solved = new MultiplicationStrategy().isSolved(numbers);
                    break;
                case DIVISION:
                    solved = new DivisionStrategy().isSolved(numbers);
                    break;
            }
        }
        return solved;
    }

    public static boolean isComplete(Operator operator, List<Integer> numbers) {
        return (operator != null && numbers.size() == 3);
    }

}
