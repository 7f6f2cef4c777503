package com.pelvenor.view;

public final class R {
    public static final class attr {
        public static final int lineSplitHeight = 2130771968;
        public static final int midLineBgColor = 2130771976;
        public static final int pickerLeftText = 2130771977;
        public static final int pickerRightText = 2130771978;
        public static final int splitLineColor = 2130771972;
        public static final int textColorFirst = 2130771969;
        public static final int textColorSecond = 2130771970;
        public static final int textColorThird = 2130771971;
        public static final int textCurrentSize = 2130771973;
        public static final int textGravity = 2130771975;
        public static final int textSize = 2130771974;

    }

    public static final class drawable {
        public static final int boder = 2130837532;
        public static final int wheel_bg = 2130837824;
        public static final int wheel_val = 2130837825;
    }

    public static final class dimen {
        public static final int wheel_line_split_height = 2131296339;
		}
    
    public static final class id {
        public static final int center = 2131492876;
        public static final int left = 2131492877;
        public static final int right = 2131492878;
        }
    
    public static final class styleable {
        public static final int[] wheel = {
                0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
                0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007,
                0x7f010008, 0x7f010009, 0x7f01000a
        };
        public static final int wheel_lineSplitHeight = 0;
        public static final int wheel_midLineBgColor = 8;
        public static final int wheel_pickerLeftText = 9;
        public static final int wheel_pickerRightText = 10;
        public static final int wheel_splitLineColor = 4;
        public static final int wheel_textColorFirst = 1;
        public static final int wheel_textColorSecond = 2;
        public static final int wheel_textColorThird = 3;
        public static final int wheel_textCurrentSize = 5;
        public static final int wheel_textGravity = 7;
        public static final int wheel_textSize = 6;

    }
}
