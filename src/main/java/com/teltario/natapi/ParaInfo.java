package com.teltario.natapi;

/**
 * Plain holder for a tunnel's parameters, carried inside NatTnlInfo as para.
 */
public class ParaInfo {

}
