/*
 * Holds the data of one login as plain fields with a getter and setter each and no other logic,
 * including the DadosAlunos records in Alunos.
 */
package com.solranor.sophia.beans;

import java.util.ArrayList;

public class DadosLogin {

    private String CodigoInterno;
    private String TipoUsuario;
    private String CPF;
    private String Nome;
    private String Genero;
    /**
     * Aluno and GeneroAluno are single strings beside the Alunos list, and nothing here keeps them
     * in step with it.
     */
    private String Aluno;
    private String GeneroAluno;
    private ArrayList<String> Recursos;
    /**
     * Both lists are stored and returned by reference and never copied, so a caller editing the
     * list from getAlunos or getRecursos edits this object's list. An unset list reads as null,
     * not empty.
     */
    private ArrayList<DadosAlunos> Alunos;
    private String TokenValidacao;

    public ArrayList<DadosAlunos> getAlunos() {
        return Alunos;
    }

    public void setAlunos(ArrayList<DadosAlunos> alunos) {
        Alunos = alunos;
    }

    public String getCodigoInterno() {
        return CodigoInterno;
    }

    public void setCodigoInterno(String codigoInterno) {
        CodigoInterno = codigoInterno;
    }

    public String getNome() {
        return Nome;
    }

    public void setNome(String nome) {
        Nome = nome;
    }

    public String getGenero() {
        return Genero;
    }

    public void setGenero(String genero) {
        Genero = genero;
    }

    public String getTipoUsuario() {
        return TipoUsuario;
    }

    public void setTipoUsuario(String tipoUsuario) {
        TipoUsuario = tipoUsuario;
    }

    public String getAluno() {
        return Aluno;
    }

    public void setAluno(String aluno) {
        Aluno = aluno;
    }

    public String getGeneroAluno() {
        return GeneroAluno;
    }

    public void setGeneroAluno(String generoAluno) {
        GeneroAluno = generoAluno;
    }

    public ArrayList<String> getRecursos() {
        return Recursos;
    }

    public void setRecursos(ArrayList<String> recursos) {
        Recursos = recursos;
    }

    public String getTokenValidacao() {
        return TokenValidacao;
    }

    public void setTokenValidacao(String tokenValidacao) {
        TokenValidacao = tokenValidacao;
    }

    public String getCPF() {
        return CPF;
    }

    public void setCPF(String CPF) {
        this.CPF = CPF;
    }
}
