/*
 * Checks Equation.isSolved for each operator. The numbers are read in order as first operand,
 * second operand and then the claimed result. It also checks that division must come out even, and
 * that a missing operator or a wrong count of numbers is never solved.
 */
package no.galrinia.android.nuxo.domain.calculation;

import org.junit.Test;

import java.util.Arrays;

import no.galrinia.android.nuxo.domain.Operator;

import static no.galrinia.android.nuxo.domain.Operator.ADDITION;
import static no.galrinia.android.nuxo.domain.Operator.DIVISION;
import static no.galrinia.android.nuxo.domain.Operator.MULTIPLICATION;
import static no.galrinia.android.nuxo.domain.Operator.SUBTRACTION;
import static org.junit.Assert.assertEquals;

/** Equation picks the strategy for the operator; first number, second operand, then the result. */
public class EquationTest {

    /**
     * Turns the varargs into the list that isSolved takes.
     */
    private static boolean solved(Operator operator, Integer... numbers) {
        return Equation.isSolved(operator, Arrays.asList(numbers));
    }

    @Test
    public void eachOperatorAcceptsOnlyItsOwnResult() {
        assertEquals(true, solved(ADDITION, 7, 3, 10));
        assertEquals(false, solved(ADDITION, 7, 3, 4));
        assertEquals(true, solved(SUBTRACTION, 5, 3, 2));
        // Order matters: 3 - 5 is -2, not 2.
        assertEquals(false, solved(SUBTRACTION, 3, 5, 2));
        assertEquals(true, solved(MULTIPLICATION, 6, 4, 24));
        assertEquals(false, solved(MULTIPLICATION, 6, 4, 10));
        assertEquals(true, solved(DIVISION, 6, 3, 2));
        // 6 / 3 is 2; 18 is the product, which division must not accept.
        assertEquals(false, solved(DIVISION, 6, 3, 18));
        // Big operands beyond Integer's cache still compare by value.
        assertEquals(true, solved(ADDITION, 1000, 2000, 3000));
    }

    @Test
    public void divisionMustLeaveNoRemainder() {
        // 7 / 2 leaves a remainder, so neither the rounded-down 3 nor the rounded-up 4 counts.
        assertEquals(false, solved(DIVISION, 7, 2, 3));
        assertEquals(false, solved(DIVISION, 7, 2, 4));
    }

    @Test
    public void incompleteCalculationIsNeverSolved() {
        // A null operator, two numbers, or four numbers all give false.
        assertEquals(false, solved(null, 7, 3, 10));
        assertEquals(false, solved(ADDITION, 7, 3));
        assertEquals(false, solved(ADDITION, 7, 3, 10, 0));
    }
}
