package com.jallefen.poster.model;

/**
 * Aspect types that Poster.getSketchPadType maps dimension strings onto.
 */
public enum ESketchPadType {
    TYPE_16_9,//长方型 [w>h]
    TYPE_9_16, //长方形 [w<h]
    TYPE_1_1,//正方形 [w==h]
}
