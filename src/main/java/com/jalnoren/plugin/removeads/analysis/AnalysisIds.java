/*
 * Groups fixed string identifiers for statistics events as public constants, read directly through
 * the class. The private constructor keeps other code from creating instances, so INSTANCE is the
 * only object of this type.
 */
package com.jalnoren.plugin.removeads.analysis;

/**
 * 数据统计事件ID
 */
public final class AnalysisIds {

    private AnalysisIds() {
    }

    /**
     * Created eagerly when the class loads; the class holds no instance state, so this object
     * serves only as a shared handle.
     */
    public static final AnalysisIds INSTANCE = new AnalysisIds();

    public static final String ANALYSIS_ID_01 = "L7F59A767_F1CF_6148_00F2_8807A3BC3282";

    public static final String ANALYSIS_ID_02 = "ECB8ECB01_0E57_688A_8BEF_DE4E0574A083";

    public static final String ANALYSIS_ID_03 = "MD575B0D2_55D9_D7DE_4D03_9DCBC1D04577";

    public static final String ANALYSIS_ID_04 = "NB649A4C4_6F8A_1970_2D33_9388C096DDB9";

    public static final String ANALYSIS_ID_05 = "MFEAA4500_AE76_6709_80BF_2542D1ED44C8";

    public static final String ANALYSIS_ID_06 = "W33A7474F_D83C_444E_C7A4_BCA69C03260E";

    public static final String ANALYSIS_ID_07 = "E56977B17_0A20_4DF7_9A54_B634B8250CF8";

    public static final String ANALYSIS_ID_08 = "X05E32AAD_E447_9DE5_99BF_AC1F75CF3224";

    public static final String ANALYSIS_ID_09 = "E7F7B63D3_2B5B_4D49_BF05_5C22238DD5ED";

    public static final String REWARD_REMOVE_ADS_GRANTED = "EDEDDC1A8_771F_4EF2_AA77_A79EA5DE84B3";

    public static final String ANALYSIS_ID_11 = "LFB3B2F45_C225_0C4C_6F4A_557BCB4252F6";

    public static final String REWARD_REMOVE_ADS_ENDED = "E02AA8CCA_9763_4684_875C_1FC76002DA99";

}
