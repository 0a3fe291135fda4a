/*
 * Serializable type with no fields, so instances carry no data.
 */
package com.talvonex.hry.enty;

import java.io.Serializable;

public class BlockBeanV2 implements Serializable {
}
