/*
 * Holds one occurrence record as six text fields: when it happened, what it was, the lesson,
 * teacher and subject it concerns, and a free observation. Nothing is parsed or validated; the
 * getters return the strings as received.
 */
package com.solranor.sophia.beans;

/**
 * An occurrence noted about the student.
 */
public class DadosOcorrencias {

    private String DataHora;
    private String Ocorrencia;
    private String Aula;
    private String Professor;
    private String Disciplina;
    private String Observacao;

    public String getDataHora() {
        return DataHora;
    }

    public String getOcorrencia() {
        return Ocorrencia;
    }

    public String getAula() {
        return Aula;
    }

    public String getProfessor() {
        return Professor;
    }

    public String getDisciplina() {
        return Disciplina;
    }

    public String getObservacao() {
        return Observacao;
    }
}
