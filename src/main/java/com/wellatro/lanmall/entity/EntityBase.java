/*
 * Serializable base type with no fields of its own, extended by EntityCommodity.
 */
package com.wellatro.lanmall.entity;

import java.io.Serializable;

public class EntityBase implements Serializable {

	private static final long serialVersionUID = 1L;

}
