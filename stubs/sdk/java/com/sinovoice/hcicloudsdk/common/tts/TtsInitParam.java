// Stand-in for the Sinovoice HCI SDK: the settings of TTSPlayer.init.
package com.sinovoice.hcicloudsdk.common.tts;

import com.sinovoice.hcicloudsdk.common.HciParam;

public class TtsInitParam extends HciParam {
}
