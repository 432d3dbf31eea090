/*
 * Game state kinds; Game treats only PENDING_APPROVAL and ACTIVE as unfinished.
 */
package no.galrinia.android.nuxo.service.dto;

public enum StateType {
    
    PENDING_APPROVAL,
    DECLINED,
    ACTIVE,
    TIE,
    WINNER
}
