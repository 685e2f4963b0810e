/*
 * Holds one recent grade as text fields plus a list of sector names; every value comes straight
 * from JSON and nothing is checked here, so callers must handle the "-1", empty and null cases
 * themselves.
 */
package com.solranor.sophia.beans;

import java.util.ArrayList;

/**
 * A recent grade. "-1", empty or null means no value.
 */
public class DadosNotas {

    private String Disciplina;
    private String Descricao;
    private String DataHora;
    private String Nota;
    private String Turma;
    private String Etapa;
    /**
     * May be null; the getter returns this list itself.
     */
    private ArrayList<String> Setores;

    public String getDisciplina() {
        return Disciplina;
    }

    public String getDescricao() {
        return Descricao;
    }

    public String getDataHora() {
        return DataHora;
    }

    public String getNota() {
        return Nota;
    }

    public String getTurma() {
        return Turma;
    }

    public String getEtapa() {
        return Etapa;
    }

    public ArrayList<String> getSetores() {
        return Setores;
    }
}
