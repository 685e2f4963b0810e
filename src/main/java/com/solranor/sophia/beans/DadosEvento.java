/*
 * Read-only calendar entry; the int id defaults to 0 when the JSON omits it, which makes the entry
 * count as an event rather than a lesson.
 */
package com.solranor.sophia.beans;

/**
 * A calendar entry: a lesson (IdListaChamada above 0, its detail can be loaded) or an event.
 */
public class DadosEvento {

    private String Data;
    private String Descricao;
    private int IdListaChamada;

    public String getData() {
        return Data;
    }

    public String getDescricao() {
        return Descricao;
    }

    public int getIdListaChamada() {
        return IdListaChamada;
    }
}
