/*
 * Declares an empty public class with no fields or methods.
 */
package org.jalnetia.akhome.teacher.service;

public class UtilsService {
}
