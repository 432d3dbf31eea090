/*
 * Serializable holder for a board's numbers; the list is stored by reference, so later changes to
 * the caller's list show through getNumbers.
 */
package no.galrinia.android.nuxo.service.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Board implements Serializable {

    @SerializedName("numbers")
    private final List<Integer> numbers;
    
    public Board(List<Integer> numbers) {
    	this.numbers = numbers;
    }

    public List<Integer> getNumbers() {
        return numbers;
    }
    

}
