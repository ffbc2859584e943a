/*
 * Serializable result holding a list of StudentCode entries and the int isUseridBindingMe.
 */
package com.drasato.pocket.model;

import java.io.Serializable;
import java.util.ArrayList;

public class GetStudentCodeByPhoneModel implements Serializable{
   public ArrayList<StudentCode> students;
   public int isUseridBindingMe;
}
