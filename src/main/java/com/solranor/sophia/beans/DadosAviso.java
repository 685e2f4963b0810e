/*
 * Holds one notice; the description is HTML text, which Avisos renders with Html.fromHtml before
 * showing it.
 */
package com.solranor.sophia.beans;

/**
 * A notice: title and HTML description, as the school's web service sends it.
 */
public class DadosAviso {

    private String Titulo;
    private String Descricao;

    public String getTitulo() {
        return Titulo;
    }

    public String getDescricao() {
        return Descricao;
    }
}
