/*
 * Classifies a scanned sign-in code by checking whether it contains one of five fixed path
 * fragments. isCourseSign combines the four course-related checks.
 */
package com.elbevan.app.model;

public class CardSignType {
    //私教签到
    private static final String KEY_SIGN_TRAINNING = "personalTrainning/sign";
    //训练营签到
    private static final String KEY_SIGN_TRAINNING_COURSE = "trainingCourse/sing";
    //课程计划签到
    private static final String KEY_SIGN_COURSE_PLAN = "coursePlan/sign";
    //院线课程签到
    private static final String KEY_SIGN_COURSE_COLLEGE = "collegeCourse/sign";
    //门票签到
    private static final String KEY_SIGN_TICKET = "admissionTicket/sign";

    public static boolean isTrainningSign(String code){
        // A substring test, not an equality test, so the fragment may sit anywhere inside a longer
        // code such as a full URL. A null code throws NullPointerException.
        if(code.contains(KEY_SIGN_TRAINNING)){
            return true;
        }
        return false;
    }

    public static boolean isTrainingCourseSign(String code){
        if(code.contains(KEY_SIGN_TRAINNING_COURSE)){
            return true;
        }
        return false;
    }
    public static boolean isCoursePlanSign(String code){
        if(code.contains(KEY_SIGN_COURSE_PLAN)){
            return true;
        }
        return false;
    }

    public static boolean isCourseCollegeSign(String code){
        if(code.contains(KEY_SIGN_COURSE_COLLEGE)){
            return true;
        }
        return false;
    }

    public static boolean isTicketSign(String code){
        if(code.contains(KEY_SIGN_TICKET)){
            return true;
        }
        return false;
    }
    /**
     * Ticket sign-in is deliberately not part of this set. The checks short-circuit at the first
     * fragment found.
     */
    public static boolean isCourseSign(String code){
        return isTrainningSign(code) ||isTrainingCourseSign(code) || isCoursePlanSign(code) ||  isCourseCollegeSign(code);
    }
}
