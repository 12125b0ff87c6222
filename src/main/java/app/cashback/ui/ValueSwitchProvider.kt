/*
 * Returns one value chosen by an integer case id. The value can be a new state holder, a route or
 * JSON serializer, a list or map serializer, a store handle, a factory, or the result of resetting
 * analytics profile data. The branch runs on every invoke, so constructed values are new each call
 * and case 24 reports again each time.
 */
package app.cashback.ui

import androidx.lifecycle.q0_2
import androidx.work.impl.WorkDatabase_Impl
import app.assistant.route.AssistantChatsRoute
import app.cashback.history.FilterOption
import app.ui.compose.TabsRoute
import assistant.AssistantLineSerializer
import assistant.AssistantProductSerializer
import assistant.MessageSerializer
import app.coroutines.ChannelFactory
import common.Defaults
import factory.FactoryBuilder
import io.appmetrica.analytics.AppMetrica
import io.appmetrica.analytics.profile.Attribute
import io.appmetrica.analytics.profile.UserProfile
import json.ArrayElement
import json.LiteralElement
import json.NullElement
import json.ObjectElement
import json.PrimitiveElement
import model.ScreenModel
import runtime.States
import app.scripts.EnvelopeSignatureSerializer
import app.scripts.ScriptEntrySerializer
import serialization.CollectionSerializer
import serialization.KeyValueSerializer
import serialization.SingletonSerializer
import serialization.TextSerializer
import work.StoreHandle

class ValueSwitchProvider(private val caseId: Int) : () -> Any? {
    // Used by the work database; always selects case 18
    constructor(database: WorkDatabase_Impl) : this(caseId = 18)

    override fun invoke(): Any? {
        // Ids outside 0 to 28 fall to the else branch, which returns a state holding an empty
        // string.
        return when (caseId) {
            0 -> Unit
            // Cases 1, 3 and 28 return the same kind of value, a state starting at null.
            1 -> States.mutableState(null)
            2 -> States.mutableState(false)
            3 -> States.mutableState(null)
            // Builds an object serializer keyed by a fixed name string, with an empty array as its
            // extra argument.
            4 -> SingletonSerializer(
                "ru.misaria.android.feature.tabs.presentation.TabsRoute",
                TabsRoute,
                emptyArray()
            )
            // Cases 5 to 9 return existing descriptors rather than building new objects.
            5 -> PrimitiveElement.descriptor
            6 -> NullElement.descriptor
            7 -> LiteralElement.descriptor
            8 -> ObjectElement.descriptor
            9 -> ArrayElement.descriptor
            // Each list serializer wraps one element serializer, and cases 12 and 14 build the
            // same thing.
            10 -> CollectionSerializer(AssistantLineSerializer, 0)
            11 -> CollectionSerializer(AssistantProductSerializer, 0)
            12 -> CollectionSerializer(TextSerializer, 0)
            13 -> CollectionSerializer(MessageSerializer, 0)
            14 -> CollectionSerializer(TextSerializer, 0)
            15 -> States.mutableState(FilterOption.ALL)
            16 -> States.mutableState(false)
            17 -> {
                // Defaults.value is read and its value dropped, and the case result is true.
                Defaults.value
                true
            }
            18 -> StoreHandle(0)
            19 -> false
            // Cases 20, 22 and 23 build the same map serializer, with text keys.
            20 -> KeyValueSerializer(TextSerializer, ScriptEntrySerializer, 1)
            21 -> CollectionSerializer(EnvelopeSignatureSerializer, 0)
            22 -> KeyValueSerializer(TextSerializer, ScriptEntrySerializer, 1)
            23 -> KeyValueSerializer(TextSerializer, ScriptEntrySerializer, 1)
            24 -> {
                // Resets three profile attributes in one report, then clears account_type from
                // both environment maps, and the case returns Unit.
                AppMetrica.reportUserProfile(
                    UserProfile.newBuilder().apply(Attribute.customString("account_type").withValueReset())
                        .apply(Attribute.customNumber("connected_marketplaces").withValueReset())
                        .apply(Attribute.customBoolean("has_purchase").withValueReset()).build()
                )

                AppMetrica.putAppEnvironmentValue("account_type", null)
                AppMetrica.putErrorEnvironmentValue("account_type", null)
                Unit
            }

            25 -> q0_2()
            26 -> {
                // Registers ChannelFactory(19) for ScreenModel before building the factory.
                FactoryBuilder(0).apply {
                    add(ScreenModel::class, ChannelFactory(19))
                }.build()
            }

            27 -> SingletonSerializer(
                "ru.misaria.android.feature.assistant.presentation.AssistantChatsRoute",
                AssistantChatsRoute,
                emptyArray()
            )
            28 -> States.mutableState(null)
            else -> States.mutableState("")
        }
    }
}
