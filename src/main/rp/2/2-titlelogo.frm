# title logo over 2055: anim 0 intro (ends), anim 1 loop
f 0 0 0
f 1 0 0
a 1 300 0 300 1 300
a 0 1000
