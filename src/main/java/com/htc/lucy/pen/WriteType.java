/*
 * Categories that finishWriting uses to choose scale and padding; the last constant equals the
 * count of the others.
 */
package com.htc.lucy.pen;

enum WriteType 
{
	FullGeneral,
    HalfGeneral,
    Mark,
    SingleBar,
    DoubleBar,
    Num_Of_Write_Type;
}
