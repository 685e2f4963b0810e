/*
 * Carries one evaluation row as four strings: description, weight, the student's grade and the
 * class average, all kept as text so callers compare against "-1" or blank.
 */
package com.solranor.sophia.beans;

/**
 * One evaluation of a report-card subject. "-1" or blank means no value.
 */
public class DadosAvaliacaoBoletim {

    private String Descricao;
    private String Peso;
    private String NotaAluno;
    private String MediaTurma;

    public String getDescricao() {
        return Descricao;
    }

    public String getPeso() {
        return Peso;
    }

    public String getNotaAluno() {
        return NotaAluno;
    }

    public String getMediaTurma() {
        return MediaTurma;
    }
}
